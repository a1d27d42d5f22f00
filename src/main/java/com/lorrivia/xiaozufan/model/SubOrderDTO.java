/*
 * Holds one sub-order: a category string, a list of food details and a confirmed flag, plus a
 * stored count and price. Whether isHunsuPei holds decides where getFoodOrderCount, getPrice and
 * getOrderName read from: the stored fields and all foods when it holds, otherwise the first food
 * alone. Equality and hashing use only the category, the flag and the food list.
 */
package com.lorrivia.xiaozufan.model;

import com.lorrivia.xiaozufan.common.FormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubOrderDTO implements Serializable {

	private String catex;
	private List<FoodDetailDTO> foods;
	private boolean sure;

	private int foodOrderCount;
	private double price;

	private static final long serialVersionUID = 504014093569433849L;

	private FoodDetailDTO zhushiFood = null;

	public SubOrderDTO() {
		foods = new ArrayList<FoodDetailDTO>();
		zhushiFood = null;

	}

	public List<FoodDetailDTO> getFoods() {
		return foods;
	}

	public String getCatex() {
		return catex;
	}

	public void setCatex(String catex) {
		this.catex = catex;
	}

	public boolean isSure() {
		return sure;
	}

	public void setSure(boolean sure) {
		this.sure = sure;
	}

	/**
	 * Outside the isHunsuPei case the stored count is ignored and the first food's count is
	 * returned, so foods must hold at least one entry or get(0) throws.
	 */
	public int getFoodOrderCount() {
		if (isHunsuPei()) {
			return foodOrderCount;
		} else {
			return foods.get(0).getFoodOrderCount();
		}
	}

	public void setFoodOrderCount(int foodOrderCount) {
		this.foodOrderCount = foodOrderCount;
	}

	public FoodDetailDTO getZhushiFood() {
		return zhushiFood;
	}

	public void setZhushiFood(FoodDetailDTO zhushiFood) {
		this.zhushiFood = zhushiFood;
	}

	/**
	 * Example: with zhushiFood named X and foods A and B the result is X+A+B; with zhushiFood null
	 * it is +A+B.
	 */
	public String getOrderName() {
		String oName = "";
		if (isHunsuPei()) {
			if (zhushiFood != null) {
				oName += FormatUtils.emptyIfNull(zhushiFood.getFname());
			}
			for (FoodDetailDTO f : foods) {
				oName += "+" + f.getFname();
			}
		} else {
			oName = foods.get(0).getFname();
		}
		return oName;
	}

	/**
	 * Needs catex equal to "a" (a null catex simply fails), a non-empty list, and a first food
	 * whose cat_id is 1, 2 or 15.
	 */
	public boolean isHunsuPei() {
		return "a".equals(catex)
				&& foods.size() > 0
				&& (foods.get(0).getCat_id() == 1 || foods.get(0).getCat_id() == 2 || foods.get(0)
						.getCat_id() == 15);
	}

	/**
	 * Outside the isHunsuPei case the first food's price is copied into the field, overwriting any
	 * value given to setPrice.
	 */
	public double getPrice() {
		if (!isHunsuPei()) {
			price = foods.get(0).getPrice();
		}
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	@Override
	public boolean equals(Object o) {
		// Food lists match regardless of order when the sizes agree and this list contains all of
		// the other; a null catex never equals anything.
		return o instanceof SubOrderDTO && catex != null && catex.equals(((SubOrderDTO) o).catex)
				&& sure == (((SubOrderDTO) o).sure)
				&& foods.size() == ((SubOrderDTO) o).foods.size()
				&& foods.containsAll(((SubOrderDTO) o).foods);
	}

	@Override
	public int hashCode() {
		// Uses only catex and sure, both of which equals also compares, so equal objects share a
		// hash code.
		return (catex == null ? 0 : catex.hashCode()) * 31 + (sure ? 1 : 0);
	}
}
