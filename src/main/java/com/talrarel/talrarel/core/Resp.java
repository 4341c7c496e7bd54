package com.talrarel.talrarel.core;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed query reply. success only means the body was valid JSON, not that a strategy is active.
 */
public class Resp {
	/**
	 * 原始查询报文
	 */
	private String rawResult;

	/**
	 * 成功标志
	 */
	private boolean success = false;
	
	/**
	 * SDK编号
	 */
	private int sdkId = 0;
	
	/**
	 * 策略编号
	 */
	private int strategyId = 0;
	
	/**
	 * 点位信息
	 */
	private SparseArray<Point> points;
	
	protected void init(String result){
		rawResult = result;
		// null or "0" leaves success false and points null.
		if(result==null||result.equals("0")){
			//未开启
			return;
		}
		
		try{
			JSONObject json = new JSONObject(result);
			// Set before any field is read, so a reply missing sdkCode is still marked successful,
			// with later fields left at their defaults.
			success = true;
			
			sdkId = json.getInt("sdkCode");
			strategyId = json.getInt("pkgCode");
			// A strategy of 0 returns with points still null.
			if(strategyId==0){
				//未开启
				return;
			}
			
			JSONArray pointArr = json.getJSONArray("points");
			// getJSONArray throws rather than returning null, so a missing "points" array also
			// leaves points null.
			if(pointArr!=null)
			{
				//如果当前列表不为空
				points = new SparseArray<Point>(10);
				//循环放入
				int len = pointArr.length();
				
				for(int i=0;i<len;i++){
					JSONObject o = pointArr.getJSONObject(i);
					Point p = new Point();
					p.setPointMoney(o.getInt("money"));
					p.setPointNum(o.getInt("code"));
					p.setPointPos(o.getInt("pos"));
					int twice = o.getInt("twice");
					int clear = o.getInt("clear");
					
					// Any nonzero value counts as true.
					if(twice==0)
						p.setTwice(false);
					else
						p.setTwice(true);
					if(clear==0)
						p.setClear(false);
					else
						p.setClear(true);
					
					// Keyed by pos, not code. A later point with the same pos replaces the earlier
					// one.
					points.put(p.getPointPos(), p);
				}
				
			}
			
		}catch(Exception e){
			
		}
	}
	
	/**
	 * 原始查询报文
	 */
	@Override
	public String  toString() {
		return rawResult;
	}

	/**
	 * 成功标志
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * 成功标志
	 */
	public void setSuccess(boolean isSuccess) {
		this.success = isSuccess;
	}

	/**
	 * SDK编号
	 */
	public int getSdkId() {
		return sdkId;
	}

	/**
	 * SDK编号
	 */
	public void setSdkId(int sdkId) {
		this.sdkId = sdkId;
	}

	/**
	 * 策略编号
	 */
	public int getStrategyId() {
		return strategyId;
	}

	/**
	 * 策略编号
	 */
	public void setStrategyId(int strategyId) {
		this.strategyId = strategyId;
	}

	/**
	 * 点位信息
	 */
	public SparseArray<Point> getPoints() {
		return points;
	}
	
}
