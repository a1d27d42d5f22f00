/*
 * Flattens a shop food response into one list of dishes and passes it to
 * BuyFoodFragment.syncFoodNums. It accepts two response shapes from GetFoodInShop: ResFoodDTO,
 * whose body is a list of small categories, and ResZixuanFoodDTO, whose body holds a TreeMap of
 * food lists plus a catex category list. A null response or a result number other than 200 goes to
 * fail instead.
 */
package com.lorrivia.xiaozufan.activity;

import com.lorrivia.xiaozufan.fragment.BuyFoodFragment;
import com.lorrivia.xiaozufan.model.BaseResDTO;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.model.FoodSmallCategoryDTO;
import com.lorrivia.xiaozufan.task.GetFoodInShop;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

class HomePageFoodNumsCallback implements TaskCallback<BaseResDTO> {

    final HomePageActivity activity;
    final BuyFoodFragment fragment;

    HomePageFoodNumsCallback(HomePageActivity activity, BuyFoodFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void success(BaseResDTO response) {
        if (response == null || response.getResultNum() != 200) {
            fail(null);
            return;
        }
        List<FoodDetailDTO> foods = new ArrayList<FoodDetailDTO>();
        if (response instanceof GetFoodInShop.ResFoodDTO) {
            List<FoodSmallCategoryDTO> tempFcs = ((GetFoodInShop.ResFoodDTO) response).getResponse();
            if (tempFcs != null) {
                for (FoodSmallCategoryDTO smallCate : tempFcs) {
                    List<FoodDetailDTO> tempList = smallCate.getFoodList();
                    // Categories with a null or empty food list add nothing.
                    if (tempList != null && tempList.size() > 0) {
                        for (FoodDetailDTO food : tempList) {
                            foods.add(food);
                        }
                    }
                }
            }
        } else if (response instanceof GetFoodInShop.ResZixuanFoodDTO) {
            GetFoodInShop.ResZixuanFoodDTO.FoodListDTO foodTotal = ((GetFoodInShop.ResZixuanFoodDTO) response).getResponse();
            if (foodTotal != null) {
                // A TreeMap iterates its keys in ascending order, so the map's dishes are added
                // grouped by key in sorted order; for example, keys inserted as "b" then "a" are
                // visited as "a" then "b".
                TreeMap<String, List<FoodDetailDTO>> tmpFoods = foodTotal.getFood();
                Set<String> keySet = tmpFoods.keySet();
                for (String cname : keySet) {
                    List<FoodDetailDTO> list = tmpFoods.get(cname);
                    if (list != null) {
                        for (FoodDetailDTO foodDetailDTO : list) {
                            foods.add(foodDetailDTO);
                        }
                    }
                }
                // Dishes from the catex categories are appended after all the map dishes, with the
                // same rule of skipping null or empty lists.
                List<FoodSmallCategoryDTO> fcs = foodTotal.getCatex();
                for (FoodSmallCategoryDTO smallCate : fcs) {
                    List<FoodDetailDTO> tempList = smallCate.getFoodList();

                    if (tempList != null && tempList.size() > 0) {
                        for (FoodDetailDTO food : tempList) {
                            foods.add(food);
                        }
                    }
                }
            }
        }
        // Any other response type arrives here with an empty list, so the fragment is still
        // synced, but with no dishes.
        fragment.syncFoodNums(foods);
    }

    /**
     * Failures do nothing, so the fragment keeps the counts it already shows.
     */
    @Override
    public void fail(BaseResDTO response) {
    }
}
