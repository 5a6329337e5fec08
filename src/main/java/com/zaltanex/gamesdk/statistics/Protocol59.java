/*
 * Uploads a purchase record with log sequence 59, building it on a new background thread for each
 * call. The record is one "||"-separated line holding device id, system time, function id from
 * resources, SKU, type, result, SIM country, channel, app version code and name, order id,
 * advertising id and the SKU price when known; the whole line goes to
 * StatisticsManager.upLoadStaticData.
 */
package com.zaltanex.gamesdk.statistics;

import android.content.Context;

import com.cs.statistic.StatisticsManager;
import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.common.common.Machine;
import com.zaltanex.gamesdk.pay.core.SkuDetail;
import com.zaltanex.gamesdk.utils.ResourcesHelper;

/**
 * 协议59统计上报
 */
public class Protocol59 extends AbsBaseStatistic {

    /**
     * 操作日志序列
     */
    public static final int OPERATION_LOG_SEQ = 59;
	
    /**
     * 运行结果代码，成功
     */
    public static final String RESULT_CODE = "1";
    
    /**
     * googleplay代码
     */
    public static final String GOOGLEPLAY_CODE = "j005";
	
	public static void upload(final Context context, final String skuId, final String type, final String result, final String orderId, final String i_id) {
		// Each call starts its own thread, so records from separate calls are not ordered relative
		// to each other.
		new Thread(){

			@Override
			public void run() {
				StringBuffer data = new StringBuffer();
	            data.append(OPERATION_LOG_SEQ).append(STATISTICS_DATA_SEPARATE_STRING);
	            data.append(Machine.getDeviceId(context)).append(STATISTICS_DATA_SEPARATE_STRING);
	            data.append(Machine.getSystemTime()).append(STATISTICS_DATA_SEPARATE_STRING);
                data.append(ResourcesHelper.getInstance(context).getString(AbsBaseStatistic.ZALTANEX_59FUNCTION_ID))
                        .append(STATISTICS_DATA_SEPARATE_STRING);
	            data.append(skuId).append(STATISTICS_DATA_SEPARATE_STRING);
	            data.append(type).append(STATISTICS_DATA_SEPARATE_STRING);
	            data.append(result).append(STATISTICS_DATA_SEPARATE_STRING);
                data.append(com.cs.statistic.utiltool.Machine.getSimCountryIso(context, true)).append(STATISTICS_DATA_SEPARATE_STRING);
	            data.append(Machine.getChannel(context)).append(STATISTICS_DATA_SEPARATE_STRING);
	            data.append(Machine.getAppVersion(context)).append(STATISTICS_DATA_SEPARATE_STRING);
	            data.append(Machine.getVersionName(context)).append(STATISTICS_DATA_SEPARATE_STRING);
	            // Two fields are always sent empty to keep the later fields at fixed positions.
	            data.append("").append(STATISTICS_DATA_SEPARATE_STRING);
	            data.append("").append(STATISTICS_DATA_SEPARATE_STRING);
	            data.append(orderId).append(STATISTICS_DATA_SEPARATE_STRING);
	            // This field is always the number 0.
	            data.append(0).append(STATISTICS_DATA_SEPARATE_STRING);
                data.append(StatisticsManager.getGoogleAdID(context)).append(STATISTICS_DATA_SEPARATE_STRING);
                SkuDetail skuDetail = GameSdkApi.getSkuDetail(skuId);
                if (skuDetail != null) {
                    // Price micros are divided by one million and joined with the currency, e.g.
                    // 1990000 and USD give "1.99:USD".
                    data.append((skuDetail.getPriceAmountMicros()/1000000d) + ":" + skuDetail.getPriceCurrencyCode());
                }
	            // The separator is appended even when the SKU is unknown, so the price field is
	            // then empty but still present.
	            data.append(STATISTICS_DATA_SEPARATE_STRING);
	            data.append("").append(STATISTICS_DATA_SEPARATE_STRING);


	            PrintLog.d("Protocol59", "uploadData59:" + data);
                StatisticsManager.getInstance(context).upLoadStaticData(String.valueOf(data));
			}
			
		}.start();
	}

}
