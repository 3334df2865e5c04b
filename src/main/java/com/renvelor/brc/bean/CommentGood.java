package com.renvelor.brc.bean;

import java.util.ArrayList;
import java.util.List;

public class CommentGood {
	public String iOrderID;//订单ID
	public String iStoreID;//店铺ID
	public String iGoodsID;//商品ID
	public double iSinglePrice;//商品单价
	public String iAmount;//商品数量
	public String sGoodsName;//商品名字
	public String sGoodsNo;//商品编号
	public String sPicPath;//商品图片
	public String iClientID;//客户ID
	public String dBookTime;//下单时间
	public String sOrderNo;//订单号
	/**
	 * Both start non-null, so the image list and URL are empty rather than null until filled.
	 */
	public List<String> imgUrls = new ArrayList<String>();
	public String strUrl = "";
}
