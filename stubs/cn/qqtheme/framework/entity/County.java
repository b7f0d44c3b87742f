// Stand-in for AndroidPicker's cn.qqtheme.framework.entity.County (Gson field "areaName").
package cn.qqtheme.framework.entity;

public class County extends Area {
}
