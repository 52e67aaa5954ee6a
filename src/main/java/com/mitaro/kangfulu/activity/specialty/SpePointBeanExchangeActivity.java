/*
 * Lets a professional user turn beans into gold or video tickets. Plus and minus views adjust two
 * ticket counters and preview their cost at 100 000 beans per ticket, and two submit views post
 * the matching counter through commitGold. The balance is shown first from the cached
 * Constant.bean. getData then loads the server totals, and a successful exchange updates the
 * balance and reloads those totals. onCreate must run initView before initData and initEvent,
 * because both use the views.
 */
package com.mitaro.kangfulu.activity.specialty;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.BaseActivity;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.HttpUtil;
import com.mitaro.kangfulu.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**专业元，积分兑换
 * 
 *
 */
public class SpePointBeanExchangeActivity extends BaseActivity {

	private TextView tv_beans;
	private TextView tv_learns;
	private TextView tv_videos;
	private TextView jia;
	private TextView jian;
	private TextView jia1;
	private TextView jian1;
	/**
	 * Ticket count for the gold exchange. It starts at 0, and the minus handler keeps it from
	 * going below 0.
	 */
	private int goldTicket;
	private TextView tv_goldTicket;
	private TextView tv_totalGold;
	private TextView tv_gold;
	private int videoTicket;
	private TextView tv_videoTicket;
	private TextView tv_totalVideo;
	private TextView tv_video;
	/**
	 * Totals read back from the server in getData; they replace the ticket cost previews on
	 * screen.
	 */
	private int totalGold;
	private int totlaVideo;
	private TextView tv_video_introduce;
	private TextView tv_introduce_learn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spe_point_exchange);
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goldTicket++;
				// The product is computed in int before it is widened to long, so it is exact only
				// up to 21 474 tickets. For example, 3 tickets show 300000豆.
				long gold = goldTicket * 100000;
				tv_totalGold.setText(gold + "豆");
				tv_goldTicket.setText(goldTicket + "");
			}
		});
		jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At 0 a tap does nothing, so neither the counter nor the preview goes negative.
				if (goldTicket > 0) {
					goldTicket--;
					long gold = goldTicket * 100000;
					tv_totalGold.setText(gold + "豆");
					tv_goldTicket.setText(goldTicket + "");
				}
			}
		});
		jia1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				videoTicket++;
				tv_videoTicket.setText(videoTicket + "");
				long gold = videoTicket * 100000;
				tv_totalVideo.setText(gold + "豆");
			}
		});
		jian1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (videoTicket > 0) {
					videoTicket--;
					long gold = videoTicket * 100000;
					tv_totalVideo.setText(gold + "豆");
					tv_videoTicket.setText(videoTicket + "");
				}
			}
		});
		tv_gold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitGold(3);
			}
		});
		tv_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitGold(4);
			}
		});
		tv_introduce_learn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	/**
	 * Type 3 sends the gold ticket count and type 4 the video count, each with its bean cost; any
	 * other value sends neither. Every request carries the fixed type of 1.
	 */
	private void commitGold(int type) {
		RequestParams params = new RequestParams();
		params.put("isuserid", getUserNo());
		params.put("category", type);
		if (type == 3) {
			params.put("goldTicket", goldTicket);
			params.put("gold", goldTicket * 100000);
		} else if (type == 4) {
			params.put("videoTicket", videoTicket);
			params.put("gold", videoTicket * 100000);
		}
		params.put("type", 1);
		pDialog.show();
		HttpUtil.post(Constant.IP + "api/v1/change/save", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							pDialog.dismiss();
							// On success the result is taken as the new bean balance and the
							// totals are reloaded. The ticket counters are not reset, so the next
							// submit sends the same count again unless it is changed.
							if (response.getBoolean("status")) {
								Log.v("big_s", "" + response.toString());
								ToastUtil.showToast("兑换成功");
								tv_beans.setText(response.getString("result")+"豆");
								getData();
							} else {
								ToastUtil.showToast(""
										+ response.getString("errormsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						pDialog.dismiss();
					}
				});
	}

	/**
	 * Shows the cached balance at once when a user is loaded, then always asks the server. If
	 * Constant.bean is null, the balance label keeps its layout text.
	 */
	private void initData() {
		if (null != Constant.bean) {
			tv_beans.setText(Constant.bean.getGold() + "豆");
		}
		getData();
	}

	private void getData() {
		pDialog.show();
		HttpUtil.get(Constant.IP + "api/v1/change/getGold"+"?isuserid="+getUserNo(),
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							pDialog.dismiss();
							if (response.getBoolean("status")) {
								// result holds a JSON string that is parsed again here. A missing
								// totalVideo or totalGold throws, and the old labels stay.
								JSONObject jobj=new JSONObject(response.getString("result"));
								totlaVideo=jobj.getInt("totalVideo");
								totalGold=jobj.getInt("totalGold");
								// These overwrite the cost previews set by the plus and minus
								// handlers. After any reload the labels show the server totals
								// until a button is tapped again.
								tv_totalGold.setText(totalGold+"豆");
								tv_totalVideo.setText(totlaVideo+"豆");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						pDialog.dismiss();
					}
				});
	}

	private void initView() {
		tv_beans = (TextView) findViewById(R.id.tv_beans);
		tv_learns = (TextView) findViewById(R.id.tv_learns);
		tv_videos = (TextView) findViewById(R.id.tv_videos);

		jia = (TextView) findViewById(R.id.jia);
		jian = (TextView) findViewById(R.id.jian);
		jia1 = (TextView) findViewById(R.id.jia1);
		jian1 = (TextView) findViewById(R.id.jian1);

		tv_goldTicket = (TextView) findViewById(R.id.tv_goldTicket);
		tv_totalGold = (TextView) findViewById(R.id.tv_totalGold);
		tv_gold = (TextView) findViewById(R.id.tv_gold);

		tv_videoTicket = (TextView) findViewById(R.id.tv_videoTicket);
		tv_totalVideo = (TextView) findViewById(R.id.tv_totalVideo);
		tv_video = (TextView) findViewById(R.id.tv_video);
		tv_video_introduce = (TextView) findViewById(R.id.tv_video_introduce);
		tv_introduce_learn = (TextView) findViewById(R.id.tv_introduce_learn);

	}
}
