/*
 * Builds a flat list of FoodDetailDTO from a shop's food response and hands it to BuyFoodFragment
 * with the shop's category. Two response shapes are handled: ResFoodDTO marks the category aType
 * 2, and ResZixuanFoodDTO marks it aType 1. Each food gets the category's catex and a display
 * cname. A null or non-200 response, or a failure, shows the fragment's error hint. The activity's
 * block is hidden on every path.
 */
package com.lorrivia.xiaozufan.activity;

import com.lorrivia.xiaozufan.fragment.BuyFoodFragment;
import com.lorrivia.xiaozufan.model.BaseResDTO;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.model.FoodSmallCategoryDTO;
import com.lorrivia.xiaozufan.model.ShopDTO;
import com.lorrivia.xiaozufan.task.GetFoodInShop;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

class HomePageFoodLoadCallback implements TaskCallback<BaseResDTO> {

    final HomePageActivity activity;
    final ShopDTO shop;
    final BuyFoodFragment fragment;

    HomePageFoodLoadCallback(HomePageActivity activity, ShopDTO shop, BuyFoodFragment fragment) {
        this.activity = activity;
        this.shop = shop;
        this.fragment = fragment;
    }

    @Override
    public void success(BaseResDTO response) {
        activity.hideBlock();
        // A non-200 code is treated exactly like a task failure.
        if (response == null || response.getResultNum() != 200) {
            fail(null);
            return;
        }
        List<FoodDetailDTO> foods = new ArrayList<FoodDetailDTO>();
        if (response instanceof GetFoodInShop.ResFoodDTO) {
            shop.getFoodCategory().setaType(2);
            List<FoodSmallCategoryDTO> tempFcs = ((GetFoodInShop.ResFoodDTO) response).getResponse();
            if (tempFcs != null) {
                for (FoodSmallCategoryDTO smallCate : tempFcs) {
                    List<FoodDetailDTO> tempList = smallCate.getFoodList();
                    if (tempList != null && tempList.size() > 0) {
                        for (FoodDetailDTO food : tempList) {
                            food.setCatex(shop.getFoodCategory().getCatex());
                            String cname = smallCate.getCname();
                            long cat_id = food.getCat_id();
                            // When dandian is "n" in any case, the name gets "(额外单点)" appended,
                            // unless cat_id is 15. In that case the name stays plain and the price
                            // is set to 0.0. For example, cname "A" with dandian "N" gives
                            // "A(额外单点)" at cat_id 3, and "A" with price 0.0 at cat_id 15.
                            if ("n".equalsIgnoreCase(smallCate.getDandian())) {
                                if (cat_id != 15) {
                                    cname = cname + "(额外单点)";
                                } else {
                                    food.setPrice(0.0);
                                }
                            }
                            food.setCname(cname);
                            foods.add(food);
                        }
                    }
                }
            }
        } else if (response instanceof GetFoodInShop.ResZixuanFoodDTO) {
            shop.getFoodCategory().setaType(1);
            GetFoodInShop.ResZixuanFoodDTO.FoodListDTO foodTotal = ((GetFoodInShop.ResZixuanFoodDTO) response).getResponse();
            if (foodTotal != null) {
                // TreeMap keys come back in ascending string order, so the zone groups appear
                // sorted as strings: key "12" comes before "9". Each food is renamed with "元区"
                // added, so key "12" becomes "12元区".
                TreeMap<String, List<FoodDetailDTO>> tmpFoods = foodTotal.getFood();
                Set<String> keySet = tmpFoods.keySet();
                for (String cname : keySet) {
                    List<FoodDetailDTO> list = tmpFoods.get(cname);
                    if (list != null) {
                        for (FoodDetailDTO foodDetailDTO : list) {
                            foodDetailDTO.setCname(cname + "元区");
                            foodDetailDTO.setCatex(shop.getFoodCategory().getCatex());
                            foods.add(foodDetailDTO);
                        }
                    }
                }
                // The small categories are added after all the zone groups. The dandian rule is
                // the same as above, except that cat_id 15 keeps its price in this branch.
                List<FoodSmallCategoryDTO> fcs = foodTotal.getCatex();
                for (FoodSmallCategoryDTO smallCate : fcs) {
                    List<FoodDetailDTO> tempList = smallCate.getFoodList();

                    if (tempList != null && tempList.size() > 0) {
                        for (FoodDetailDTO food : tempList) {
                            food.setCatex(shop.getFoodCategory().getCatex());
                            String cname = smallCate.getCname();
                            long cat_id = food.getCat_id();
                            if ("n".equalsIgnoreCase(smallCate.getDandian())) {
                                if (cat_id != 15)
                                    cname = cname + "(额外单点)";
                            }
                            food.setCname(cname);
                            foods.add(food);
                        }
                    }
                }
            }
        }
        // If the response is neither subtype, an empty list is shown and the category's aType is
        // left as it was.
        fragment.showFoods(foods, shop.getFoodCategory());
        fragment.hideBlock();
    }

    @Override
    public void fail(BaseResDTO response) {
        activity.hideBlock();
        fragment.showHint(BuyFoodFragment.STATE_ERROR);
    }
}
