/*
 * Fetches a host's shop list with a GET that carries token, request date and host id in the query
 * string, then links the parsed pieces before passing them on. The reply holds a category list, a
 * shop map and a shop-host map, and both maps are keyed by shop id. Each category's shop ids
 * become ShopDTO objects. Each shop gets its host info, ids on its host time list through
 * GetShopTimeTask.assignCcIds, and a sorted flat promotion list. Any exception during linking
 * lands in the catch and reports fail(null).
 */
package com.lorrivia.xiaozufan.task;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lorrivia.xiaozufan.common.ApiUrls;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.common.PromotionComparator;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.model.BaseNormalResDTO;
import com.lorrivia.xiaozufan.model.BaseResDTO;
import com.lorrivia.xiaozufan.model.FoodCategoryDTO;
import com.lorrivia.xiaozufan.model.PromotionDTO;
import com.lorrivia.xiaozufan.model.ShopDTO;
import com.lorrivia.xiaozufan.model.ShopInfoDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class GetShopTask {
	private RequestQueue queue;
	TaskCallback<ResShopDTO> callback;

	/**
	 * Payload of a successful reply. Categories refer to shops only by id, and the shop and host
	 * objects sit in the two maps keyed by that id.
	 */
	public class ResShopDTO extends BaseNormalResDTO<ResShopDTO.CategoryInfoDTO> {
        public class CategoryInfoDTO {
            private List<FoodCategoryDTO> categoryList;
            private TreeMap<Long, ShopDTO> shopList;
            private TreeMap<Long, ShopInfoDTO> shopHostList;

            public List<FoodCategoryDTO> getCategoryList() {
                return categoryList;
            }

            public void setCategoryList(List<FoodCategoryDTO> categoryList) {
                this.categoryList = categoryList;
            }

            public TreeMap<Long, ShopDTO> getShopList() {
                return shopList;
            }

            public void setShopList(TreeMap<Long, ShopDTO> shopList) {
                this.shopList = shopList;
            }

            public TreeMap<Long, ShopInfoDTO> getShopHostList() {
                return shopHostList;
            }

            public void setShopHostList(TreeMap<Long, ShopInfoDTO> shopHostList) {
                this.shopHostList = shopHostList;
            }
        }

    }

	/**
	 * Builds the query string and sends at once. The token is derived from the same date string
	 * that travels with it.
	 */
	public GetShopTask(RequestQueue queue, long hostId, TaskCallback<ResShopDTO> callback) {
		this.queue = queue;
		this.callback = callback;
		String requestDate = AppContext.getRequestDate();
		String token = AppContext.getToken(requestDate);
		loadUrl(ApiUrls.shopList + "?token=" + token + "&request_date="
				+ requestDate + "&host_id=" + hostId);
	}

    private void loadUrl(String url) {
        ParamsRequest request = new ParamsRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            BaseResDTO baseRes = JsonParser.fromJson(response,
                                    BaseResDTO.class);
                            ResShopDTO dto = null;
                            if (baseRes != null && baseRes.getResultNum() == 200) {
                                dto = JsonParser.fromJson(response, ResShopDTO.class);
                                // Linking runs only when the typed parse of a 200 reply yielded a
                                // payload. Otherwise dto, possibly null, goes to success
                                // untouched.
                                if(dto != null && dto.getResponse() != null){
                                	ResShopDTO.CategoryInfoDTO info = dto.getResponse();
                                	List<FoodCategoryDTO> categoryList = info.getCategoryList();
                                	TreeMap<Long, ShopDTO> shopList = info.getShopList();
                                	TreeMap<Long, ShopInfoDTO> shopHostList = info.getShopHostList();
                                	if(categoryList != null){
                                		// Each category lists shop ids in getShop, and the
                                		// matching ShopDTO objects are appended to getCcShops in
                                		// that order. Ids missing from shopList, or every id when
                                		// shopList is null, are skipped. Example: ids [5, 9] with
                                		// only 5 in shopList add one shop.
                                		for (FoodCategoryDTO categoryDTO : categoryList) {
                                			List<Long> ids = categoryDTO.getShop();
                                			List<ShopDTO> categoryShops = categoryDTO.getCcShops();
                                			if(ids != null){
                                				for (Long id : ids) {
                                					ShopDTO shopDTO = shopList == null ? null : shopList.get(id);
                                					if(shopDTO != null){
                                						categoryShops.add(shopDTO);
                                					}
												}
                                			}
										}
                                	}
                                	// Runs after category linking. The ShopDTO objects are the
                                	// same references, so host info and promotions set here also
                                	// show through each category's getCcShops. As a TreeMap,
                                	// shopList is walked in ascending id order.
                                	if(shopList != null){
                                		for (Long id : shopList.keySet()) {
                                			ShopDTO shopDTO = shopList.get(id);
                                			if(shopDTO != null){
                                				// Host info is looked up by the shop's own id. A
                                				// shop with no host entry gets no host and no
                                				// time-list id assignment, but still gets
                                				// promotions.
                                				ShopInfoDTO hostDTO = shopHostList.get(id);
                                				if(hostDTO != null){
                                					shopDTO.setShop_host(hostDTO);
                                					//默认送餐时间
                                					GetShopTimeTask.assignCcIds(hostDTO.getTime_list());
                                				}
                                				// Appends to the shop's existing promotion list
                                				// rather than replacing it.
                                				shopDTO.getCcPromotions().addAll(getPromotionList(shopDTO));
                                			}
                                		}
                                	}
                                }
                            } else {
                                // For a null base result or a non-200 number, an empty ResShopDTO
                                // is filled through init and still delivered through success.
                                dto = new ResShopDTO();
                                dto.init(baseRes);
                            }
                            if (callback != null) {
                                callback.success(dto);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.fail(null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	if(error instanceof NoConnectionError || error instanceof TimeoutError){
                    		ToastUtil.show("请检查网络");
                    	}
                        if (callback != null) {
                            callback.fail(null);
                        }
                    }
                });
        queue.add(request);
    }

    /**
     * Flattens the shop's two-level promotion map (type, then key) into a new list, skips null
     * entries and sorts the list with PromotionComparator. Before the sort, items are in ascending
     * type and then key order. Collections.sort is stable, so comparator ties keep that order. A
     * null or empty map yields an empty list.
     */
    public static List<PromotionDTO> getPromotionList(ShopDTO _shopDTO){
        List<PromotionDTO> _promotions = new ArrayList<PromotionDTO>();
        TreeMap<String, TreeMap<String, PromotionDTO>> promotionMapMap = _shopDTO.getPromotion();
        if(promotionMapMap != null && promotionMapMap.size() > 0){
            for (String type : promotionMapMap.keySet()) {
                TreeMap<String, PromotionDTO> promotionMap = promotionMapMap.get(type);
                for (String key : promotionMap.keySet()) {
                    PromotionDTO promotionDTO = promotionMap.get(key);
                    if(promotionDTO != null){
                        _promotions.add(promotionDTO);
                    }
                }
            }
        }
        if(_promotions.size() > 0){
            Collections.sort(_promotions, new PromotionComparator());
        }
        return _promotions;
    }
}
