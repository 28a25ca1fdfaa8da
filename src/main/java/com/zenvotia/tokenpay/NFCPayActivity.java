/*
 * Drives a card top-up over NFC as a chain of server round trips, each one carrying the card's
 * APDU answers to the commands the server sent last. The order comes from the JSON in
 * CardPayModule.data, which each step parses again, and onCreate uses it to pick one of three
 * modes held in mType. In modes "1" and "3", reqorder 1 fetches the first command list into
 * codeList, and a tap runs it. Reqorder 2 then returns a second list that readCard2 runs through
 * the same CardSdk, reqorder 3 posts those answers, and the card balance is read for the result
 * screen. Mode "2" skips reqorder 1: it runs the commands stored in the order data and posts the
 * answers, with the card id, to a separate re-record endpoint.
 */
package com.zenvotia.tokenpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.lanvavik.nfc.Iso7816;
import com.lanvavik.hcykt.cardsdk.model.CardBaseInfoModel;
import com.lanvavik.hcykt.cardsdk_extension.CardSdk;
import com.lanvavik.hcykt.cardsdk_extension.callbacks.IReadCardBaseInfoCallback;
import com.lanvavik.hcykt.cardsdk_extension.views.BaseNFCActivity;
import com.zenvotia.tokenpay.module.CardPayModule;
import com.zenvotia.tokenpay.module.HebStreamModule;
import com.zenvotia.tokenpay.module.NavigatorActivityManager;
import com.zenvotia.tokenpay.util.StringUtils;
import com.zenvotia.tokenpay.util.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanvavik.tools.util.StringUtil;

import okhttp3.Call;

public class NFCPayActivity extends BaseNFCActivity {
	private TextView tv_tis,tv_error;
	private ImageView iv_card;
	/**
	 * Built over the IsoDep of the counted tap and reused by readCard2 and readCardBaseInfo, so
	 * the card has to stay on the reader from the first read until the balance is read.
	 */
	CardSdk cardSdk;
	/**
	 * Set once in onCreate: "1" when the order type is "1", "2" when writecardflag is "2", and "3"
	 * otherwise. On failure, mode "1" opens the result screen through gotoError, while mode "3"
	 * only shows a toast and stays here.
	 */
	private String mType;
	/**
	 * Only the first NFC connection that starts a read counts. Later taps are ignored for the life
	 * of this screen; a tap before the reqorder 1 commands arrive does not count.
	 */
	boolean isFirstReadCard = true;
	/**
	 * JSON array text of APDU command strings. It stays empty until reqorder 1 answers "0000", and
	 * it is overwritten with the reqorder 2 list before readCard2 runs. readCard and
	 * onNFCConnected use its emptiness to tell whether the commands have arrived.
	 */
	String codeList = "";
	private ProgressDialog mDialog = null;

	private LinearLayout ll_nfc;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NavigatorActivityManager.addActivity("NFCPayActivity",this);
		setContentView(R.layout.act_nfcpay);
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		ll_nfc = findViewById(R.id.ll_nfc);
		tv_tis = findViewById(R.id.tv_tis);
		iv_card = findViewById(R.id.iv_card);
		tv_error = findViewById(R.id.tv_error);
		// http must be set before InItCradPay1 below, which posts reqorder 1 straight away.
		http = new HebStreamModule();
		// The order JSON must carry "type", and also "writecardflag" when type is not "1", because
		// both are compared by calling equals on the returned string.
		final JSONObject jsonObject = JSON.parseObject(CardPayModule.data);
		if(jsonObject.getString("type").equals("1")) {
			mType = "1";
			InItCradPay1(jsonObject);
		}else {
			if(jsonObject.getString("writecardflag").equals("2")) {
				mType = "2";
				// Re-record mode needs no commands from the server, so the tap prompt shows at
				// once.
				ll_nfc.setVisibility(View.VISIBLE);
			}else{
				mType = "3";
				InItCradPay1(jsonObject);
			}
		}
	}

	private void ShowDialog(){
		mDialog = ProgressDialog.show(this, "", "正在给卡片充值，请勿移动卡片");
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
					dialog.cancel();
				// Returning false lets the key event go on to normal handling after the cancel.
				return false;
			}
		});
		mDialog.show();
	}


	/**
	 * Does nothing when no dialog was shown or it is already dismissed, so every failure path can
	 * call it.
	 */
	private void hideLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}


	@Override
	protected Class<? extends Activity> getSubClazz() {
		return getClass();
	}


	@Override
	protected void onUnSupportNFC() {
		Toast.makeText(this,"您的手机不支持NFC功能",Toast.LENGTH_SHORT).show();
		// The screen closes because no NFC step can run here without the hardware.
		finish();
	}


	@Override
	protected void onUnEnable() {
		Toast.makeText(this,"请打开NFC功能",Toast.LENGTH_SHORT).show();
		// This screen stays open behind the settings page, so the user can come back and tap once
		// NFC is turned on.
		startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
	}


	@Override
	protected void onUnSupportM1() {
		Toast.makeText(this,"不支持M1卡",Toast.LENGTH_SHORT).show();

	}


	@Override
	protected void onNFCConnected(IsoDep isodep) {
		if(isFirstReadCard) {
			cardSdk = new CardSdk(isodep);
			if(mType.equals("2")) {
				recordCard();
			}else {
				readCard();
			}
			// Example: in mode "1" with codeList already filled this gives false, so no later tap
			// restarts the flow. In mode "1" with codeList still "" it stays true, because
			// readCard returned early. In mode "2" it is always false.
			isFirstReadCard = !mType.equals("2") && StringUtils.isEmpty(codeList);
		}

	}

	//补录读卡
	private void recordCard() {
		// The card id is taken from the tag before the read and later sent as carduid along with
		// the answers.
		Iso7816.Tag tag = new Iso7816.Tag(this.isodep);
		byte[] data = tag.getID().getBytes();
		final String Uid = StringUtil.bytesToHexString(data);
		JSONObject jsonObject = JSON.parseObject(CardPayModule.data);
		// Unlike in the other modes, the command list comes from the order data itself, not from a
		// reqorder 1 response.
		String apdurequests = jsonObject.getString("apdurequest");
		List<String> apdurequest = JSONArray.parseArray(apdurequests,String.class);
		cardSdk.readCardPay(new IReadCardBaseInfoCallback() {
			@Override
			public void onError(String error) {
				// The same error branch is shared with the other read paths. mType "2" takes the
				// re-record message.
				if (mType.equals("1")) {
					gotoError();
				}else {
					ToastUtils.showShort("补录失败，请等待工作人员审核");
				}

			}

			@Override
			public void onReadComplete(CardBaseInfoModel cardBaseInfoModel) {
				Log.e("补录读卡返回==",cardBaseInfoModel.cardList);
				justForWriteCardUnknow(cardBaseInfoModel.cardList,Uid);
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onHardwareDisconnected() {
				Toast.makeText(NFCPayActivity.this,"请将卡片靠置在NFC感应区",Toast.LENGTH_SHORT).show();
			}
		},apdurequest);
	}


	/**
	 * Posts the card's answers, the card id and the orderid to the re-record endpoint. The answers
	 * go under the key "auduresponse", the same key the reqorder calls use.
	 */
	private void justForWriteCardUnknow(String cardList,String Uid){
		String url = http.mUrl+"/icfront/recharge/justForWriteCardUnknow/V1";
		JSONObject jsonObject = JSON.parseObject(CardPayModule.data);
		Map<String,Object> map = new HashMap<>();
		List<String> apduresponse = JSONArray.parseArray(cardList,String.class);
		map.put("memopenid",jsonObject.getString("memopenid"));
		map.put("auduresponse",apduresponse);
		map.put("carduid",Uid);
		map.put("orderid",jsonObject.getString("orderid"));
		final String requestJson = JSON.toJSONString(map);
		http.fetch2(url,requestJson, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				e.printStackTrace();
				Log.e("写卡未知状态判断",e.getMessage());
				Toast.makeText(NFCPayActivity.this,"网路异常，请稍后再试",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response, int id) {
				Log.e("写卡未知状态判断",response);
				org.json.JSONObject jsonObject = StringUtils.toJsonObject(response);
				// Only "0000" and "FI988" close the screen. Any other result leaves it open with no
				// message.
				if(jsonObject.optString("result").equals("0000")) {
					Toast.makeText(NFCPayActivity.this,"补录成功",Toast.LENGTH_SHORT).show();
					finish();
				}else if(jsonObject.optString("result").equals("FI988")){
					Toast.makeText(NFCPayActivity.this,"请到柜台手工处理",Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}

	/**
	 * 读卡
	 */
	private void readCard() {
		// A tap before the reqorder 1 response arrives only shows this toast. isFirstReadCard stays
		// set, so the next tap reads the card.
		if(StringUtils.isEmpty(codeList)) {
			Toast.makeText(this,"正在获取参数，请稍后再试",Toast.LENGTH_SHORT).show();
			return;
		}
		// Here codeList still holds the list from the reqorder 1 response.
		List<String> apdurequest = JSONArray.parseArray(codeList,String.class);
		Iso7816.Tag tag = new Iso7816.Tag(this.isodep);
		byte[] data = tag.getID().getBytes();
		final String cardUid = StringUtil.bytesToHexString(data);
		cardSdk.readCardPay(new IReadCardBaseInfoCallback() {
			@Override
			public void onError(String error) {
				if (mType.equals("1")) {
					gotoError();
				}else if (mType.equals("3")) {
					ToastUtils.showShort("补录失败，请等待工作人员审核");
				}
			}

			@Override
			public void onReadComplete(CardBaseInfoModel cardBaseInfoModel) {

				// Hands the card id and the answers on to reqorder 2, where cardList is parsed as
				// a JSON array of strings.
				InItCradPay2(cardUid,cardBaseInfoModel.cardList);
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onHardwareDisconnected() {
				Toast.makeText(NFCPayActivity.this,"请将卡片靠置在NFC感应区",Toast.LENGTH_SHORT).show();
			}
		},apdurequest);
	}


	/**
	 * 读卡
	 */
	private void readCard2() {
		// By now codeList holds the list from the reqorder 2 response, not the one readCard ran.
		List<String> apdurequest = JSONArray.parseArray(codeList,String.class);
		cardSdk.readCardPay(new IReadCardBaseInfoCallback() {
			@Override
			public void onError(String error) {
				// The dialog opened in InItCradPay2 is closed when the card exchange fails as
				// well.
				hideLoadingDialog();
				if (mType.equals("1")) {
					gotoError();
				}else if (mType.equals("3")) {
					ToastUtils.showShort("补录失败，请等待工作人员审核");
				}
			}

			@Override
			public void onReadComplete(CardBaseInfoModel cardBaseInfoModel) {
				InItCradPay3(cardBaseInfoModel.cardList);
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onHardwareDisconnected() {
				Toast.makeText(NFCPayActivity.this,"请将卡片靠置在NFC感应区",Toast.LENGTH_SHORT).show();
			}
		},apdurequest);
	}


	/**
	 * @param carduData
	 * 第三次充值
	 */

	private void InItCradPay3(String carduData){
		// Reqorder 3 carries the answers from readCard2 with the order fields and orderid, but no
		// card id.
		JSONObject jsonObject = JSON.parseObject(CardPayModule.data);
		List<String> apduresponse = JSONArray.parseArray(carduData,String.class);
		Map<String,Object> map = new HashMap<>();
		map.put("memopenid",jsonObject.getString("memopenid"));
		map.put("reqorder","3");
		map.put("auduresponse",apduresponse);
		map.put("txnamt",jsonObject.getString("txnamt"));
		map.put("paytype",jsonObject.getString("paytype"));
		map.put("orderid",jsonObject.getString("orderid"));
		final String requestJson = JSON.toJSONString(map);
		String url = http.mUrl+"/icfront/recharge/ewalletRecharge/V1";
		http.fetch2(url,requestJson, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				e.printStackTrace();
				Log.e("第三个包",e.getMessage());
				hideLoadingDialog();
				if (mType.equals("1")) {
					gotoError();
				}else if (mType.equals("3")) {
					ToastUtils.showShort("补录失败，请等待工作人员审核");
				}

			}

			@Override
			public void onResponse(String response, int id) {
				Log.e("第三个包",response);
				// The dialog is hidden before the result is checked, so it closes on both
				// branches, and the balance read that follows runs without it.
				hideLoadingDialog();
				//处理最后一个包
				org.json.JSONObject jsonObject = StringUtils.toJsonObject(response);
				if(jsonObject.optString("result").equals("0000")) {
					// 读取余额 显示充值
					readCardBaseInfo();
				}else {
					//异常处理
					if (mType.equals("1")) {
						gotoError();
					}else if (mType.equals("3")) {
						ToastUtils.showShort("补录失败，请等待工作人员审核");
					}
				}
			}
		});
	}

	private void readCardBaseInfo(){
		// Reads the card's base info with the SDK's own commands, without any server command list.
		cardSdk.readBaseInfo(new IReadCardBaseInfoCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onReadComplete(CardBaseInfoModel cardBaseInfoModel) {
				final JSONObject jsonObject = JSON.parseObject(CardPayModule.data);
				// On success it starts the result screen with the balance read from the card plus
				// paytype and txnamt from the order data, then closes this screen.
				if(cardBaseInfoModel.isSuccess){
					Bundle bundle = new Bundle();
					bundle.putString("money",cardBaseInfoModel.getCardBal());
					bundle.putString("type",jsonObject.getString("paytype"));
					bundle.putString("txnamt",jsonObject.getString("txnamt"));
					Intent intent = new Intent(NFCPayActivity.this,CardPaySuccessActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}else{
					if (mType.equals("1")) {
						gotoError();
					}else if (mType.equals("3")) {
						ToastUtils.showShort("补录失败，请等待工作人员审核");
					}
				}
			}

			@Override
			public void onError(String error) {
				if (mType.equals("1")) {
					gotoError();
				}else if (mType.equals("3")) {
					ToastUtils.showShort("补录失败，请等待工作人员审核");
				}
			}

			@Override
			public void onHardwareDisconnected() {
				Toast.makeText(NFCPayActivity.this,"请将卡片靠置在NFC感应区",Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 第一次充值
	 */
	private void InItCradPay1(JSONObject jsonObject){
		// Reqorder 1 sends no card data and no orderid, only the member id, the amount and the pay
		// type.
		Map<String,Object> map = new HashMap<>();
		map.put("memopenid",jsonObject.getString("memopenid"));
		map.put("reqorder","1");
		map.put("txnamt",jsonObject.getString("txnamt"));
		map.put("paytype",jsonObject.getString("paytype"));
		final String requestJson = JSON.toJSONString(map);
		String url = http.mUrl+"/icfront/recharge/ewalletRecharge/V1";
		http.fetch2(url,requestJson, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				e.printStackTrace();
				Log.e("第一个包",e.getMessage());
				if (mType.equals("1")) {
					gotoError();
				}else if (mType.equals("3")) {
					ToastUtils.showShort("补录失败，请等待工作人员审核");
				}
			}

			@Override
			public void onResponse(String response, int id) {
				Log.e("第一个包",response);
				//处理返回的包
				org.json.JSONObject jsonObject = StringUtils.toJsonObject(response);
				if(jsonObject.optString("result").equals("0000")) {
					// 开启读卡
					org.json.JSONObject data = StringUtils.toJsonObject(jsonObject.optString("data"));
					codeList = data.optString("apdurequest");
					ll_nfc.setVisibility(View.VISIBLE);
				}else {
					//异常处理
					tv_error.setVisibility(View.VISIBLE);
					Toast.makeText(NFCPayActivity.this,"网路异常，请稍后再试",Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * @param carduData
	 * 第二次充值
	 */

	private void InItCradPay2(String carduId,String carduData){
		// The dialog stays up through reqorder 2, readCard2 and reqorder 3. It is hidden by the
		// reqorder 3 callbacks, or when reqorder 2 or readCard2 fails.
		ShowDialog();
		final JSONObject jsonObject = JSON.parseObject(CardPayModule.data);
		List<String> apduresponse = JSONArray.parseArray(carduData,String.class);
		Map<String,Object> map = new HashMap<>();
		map.put("memopenid",jsonObject.getString("memopenid"));
		map.put("reqorder","2");
		// carduid goes only into this call and the re-record call, not into reqorder 1 or 3.
		map.put("carduid",carduId);
		map.put("auduresponse",apduresponse);
		map.put("txnamt",jsonObject.getString("txnamt"));
		map.put("paytype",jsonObject.getString("paytype"));
		map.put("orderid",jsonObject.getString("orderid"));
		final String requestJson = JSON.toJSONString(map);
		String url = http.mUrl+"/icfront/recharge/ewalletRecharge/V1";
		http.fetch2(url,requestJson, new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				e.printStackTrace();
				hideLoadingDialog();
				Log.e("第二个包",e.getMessage());
				if (mType.equals("1")) {
					gotoError();
				}else if (mType.equals("3")) {
					ToastUtils.showShort("补录失败，请等待工作人员审核");
				}

			}

			@Override
			public void onResponse(String response, int id) {
				Log.e("第二个包",response);
				// The screen is gone (back pressed): the card is not written.
				if (http == null) return;
				//处理返回的包
				org.json.JSONObject jsonObject = StringUtils.toJsonObject(response);
				if(jsonObject.optString("result").equals("0000")) {
					//读卡
					org.json.JSONObject data = StringUtils.toJsonObject(jsonObject.optString("data"));
					// Replacing codeList is what makes readCard2 run the second list rather than
					// the first.
					codeList = data.optString("apdurequest");
					readCard2();
				}else {
					//异常处理
					hideLoadingDialog();
					if (mType.equals("1")) {
						gotoError();
					}else if (mType.equals("3")) {
						ToastUtils.showShort("补录失败，请等待工作人员审核");
					}
				}
			}
		});
	}

	/**
	 * Opens the same result screen as a success, but with txnamt "-1" and no money or type, and
	 * closes this screen so no further tap is handled here.
	 */
	private void gotoError() {
		final Bundle bundle = new Bundle();
		bundle.putString("txnamt","-1");
		Intent intent = new Intent(this,CardPaySuccessActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that a late reqorder 2 response sees null and stops before readCard2.
		http = null;
	}
	/**
	 * Set in onCreate and nulled in onDestroy. Every endpoint URL is built from its mUrl.
	 */
	private HebStreamModule http;

	@Override
	protected IsoDep getGlobeIsodep() {
		return null;
	}
}
