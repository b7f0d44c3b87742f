// Stand-in for AndroidPicker's cn.qqtheme.framework.entity.Area: a named region (Gson field "areaName").
package cn.qqtheme.framework.entity;

public abstract class Area {
	private String areaName;

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
