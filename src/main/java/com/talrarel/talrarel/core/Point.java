package com.talrarel.talrarel.core;

/**
 * One billing point from the query reply. Resp keys points by pointPos, so two points sharing a
 * pos keep only the last.
 */
public class Point {

	/**
	 * 计费点位
	 */
	private int pointNum;
	
	/**
	 * 计费类型
	 */
	private int pointPos;
	
	/**
	 * 计费金额（分）
	 */
	private int pointMoney;
	
	/**
	 * 是否二清
	 */
	private boolean twice;
	
	/**
	 * 是否剩余不足ABCD扣费，否为超出部分扣费
	 */
	private boolean clear;

	/**
	 * 计费点位
	 */
	public int getPointNum() {
		return pointNum;
	}

	/**
	 * 计费点位
	 */
	public void setPointNum(int pointNum) {
		this.pointNum = pointNum;
	}

	/**
	 * 计费类型
	 */
	public int getPointPos() {
		return pointPos;
	}

	/**
	 * 计费类型
	 */
	public void setPointPos(int pointPos) {
		this.pointPos = pointPos;
	}

	/**
	 * 计费金额（分）
	 */
	public int getPointMoney() {
		return pointMoney;
	}

	/**
	 * 计费金额（分）
	 */
	public void setPointMoney(int pointMoney) {
		this.pointMoney = pointMoney;
	}

	/**
	 * 是否二清
	 */
	public boolean isTwice() {
		return twice;
	}

	/**
	 * 是否剩余不足ABCD扣费，否为超出部分扣费
	 */
	public boolean isClear() {
		return clear;
	}

	/**
	 * 是否二清
	 */
	public void setTwice(boolean isTwice) {
		this.twice = isTwice;
	}

	/**
	 * 是否剩余不足ABCD扣费，否为超出部分扣费
	 */
	public void setClear(boolean isClear) {
		this.clear = isClear;
	}
	
	
}
