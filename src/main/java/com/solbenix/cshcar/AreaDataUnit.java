package com.solbenix.cshcar;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 内置的省市区数据: options1Items 省, options2Items 每省的市, options3Items 每市的区.
 */
public class AreaDataUnit {

	/** 省, 每行: 省 | 市:区,区,区 | 市:区,区,区 */
	private static final String[] DATA = {
			"北京市|北京市:东城区,西城区,朝阳区,海淀区",
			"上海市|上海市:黄浦区,徐汇区,浦东新区",
			"广东省|广州市:天河区,越秀区,海珠区|深圳市:福田区,南山区,罗湖区|珠海市:香洲区,斗门区,金湾区",
			"浙江省|杭州市:上城区,西湖区,滨江区|宁波市:海曙区,江北区,鄞州区",
			"江苏省|南京市:玄武区,秦淮区,鼓楼区|苏州市:姑苏区,吴中区,相城区",
			"四川省|成都市:锦江区,青羊区,武侯区|绵阳市:涪城区,游仙区,安州区" };

	public static ArrayList<String> options1Items = new ArrayList<String>();
	public static ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
	public static ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();

	static {
		for (String line : DATA) {
			String[] parts = line.split("\\|");
			options1Items.add(parts[0]);
			ArrayList<String> cities = new ArrayList<String>();
			ArrayList<ArrayList<String>> areas = new ArrayList<ArrayList<String>>();
			for (int i = 1; i < parts.length; i++) {
				String[] city = parts[i].split(":");
				cities.add(city[0]);
				areas.add(new ArrayList<String>(Arrays.asList(city[1].split(","))));
			}
			options2Items.add(cities);
			options3Items.add(areas);
		}
	}
}
