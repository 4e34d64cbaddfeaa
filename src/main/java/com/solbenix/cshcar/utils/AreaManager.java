/*
 * Static getters that hand out the AreaDataUnit lists themselves rather than copies, so any change
 * made through them also changes the shared lists.
 */
package com.solbenix.cshcar.utils;

import com.solbenix.cshcar.AreaDataUnit;

import java.util.ArrayList;

/**
 * 省市区选择的数据, the same lists as AreaDataUnit.
 */
public class AreaManager {

	public static ArrayList<String> getProvince() {
		return AreaDataUnit.options1Items;
	}

	public static ArrayList<ArrayList<String>> getCity() {
		return AreaDataUnit.options2Items;
	}

	public static ArrayList<ArrayList<ArrayList<String>>> getArea() {
		return AreaDataUnit.options3Items;
	}
}
