/*
 * Runs card operations over an Android IsoDep NFC link: reading base info, and consume and return
 * transactions that pass between the card and a server. Each public method first checks the link,
 * then has OperCardTool do the card-side step. consume and returned post an OlConsumerRequest
 * through NetTool, apply the server's MAC to the card in the success handler, then post an
 * OlConsumerComplete carrying the card's resulting TAC. Results and progress reach the caller only
 * through its callback. With the no-argument constructor the fields stay null, so every public
 * method reports onHardwareDisconnected.
 */
package com.lanvavik.hcykt.cardsdk_extension;

import android.nfc.tech.IsoDep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvavik.hcykt.cardsdk.OperCardTool;
import com.lanvavik.hcykt.cardsdk.interfaces.IHardwareHelper;
import com.lanvavik.hcykt.cardsdk.model.CardBaseInfoModel;
import com.lanvavik.hcykt.cardsdk.model.CardConsumeInitModel;
import com.lanvavik.hcykt.cardsdk.model.CardConsumeModel;
import com.lanvavik.hcykt.cardsdk.model.CardRechargeInitModel;
import com.lanvavik.hcykt.cardsdk.model.CardRechargeModel;
import com.lanvavik.hcykt.cardsdk.utils.Logger;
import com.lanvavik.hcykt.cardsdk_extension.callbacks.ICardConsumeCallback;
import com.lanvavik.hcykt.cardsdk_extension.callbacks.ICardReturnedCallback;
import com.lanvavik.hcykt.cardsdk_extension.callbacks.IReadCardBaseInfoCallback;
import com.lanvavik.hcykt.cardsdk_extension.impl.NFCHelper;
import com.lanvavik.hcykt.cardsdk_extension.net.NetResult;
import com.lanvavik.hcykt.cardsdk_extension.net.NetTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardSdk {
    /**
     * Shared NFC link; null when the no-argument constructor was used.
     */
    IsoDep isodep;
    IHardwareHelper hardwareHelper;
    /**
     * Does every card-side step, through an NFCHelper wrapping the same isodep.
     */
    OperCardTool operCardTool;

    public CardSdk(){

    }

    /**
     * Wires isodep into NFCHelper and that into OperCardTool, so all card I/O goes over this one
     * link.
     */
    public CardSdk(IsoDep isodep) {
        this.isodep = isodep;
        hardwareHelper = new NFCHelper(isodep);
        operCardTool = new OperCardTool(hardwareHelper);
    }

    /**
     * True only when the link exists and is connected; each public method calls this first and
     * returns early otherwise, so onStart is never called on a disconnected card.
     */
    private boolean checkNFCConnected() {
        if (null != isodep && isodep.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Calls onStart, then exactly one of onReadComplete or onError; a null model and a thrown
     * exception are both reported as errors, and only the exception is logged.
     */
    public void readBaseInfo(IReadCardBaseInfoCallback callback) {
        if (!checkNFCConnected()) {
            callback.onHardwareDisconnected();
            return;
        }
        callback.onStart();
        CardBaseInfoModel cardBaseInfoModel = null;

        try {
            cardBaseInfoModel = operCardTool.readCardBaseInfo();
            if (null == cardBaseInfoModel) {
                callback.onError("[卡片基础信息为空]");
            } else {
                callback.onReadComplete(cardBaseInfoModel);
            }

        } catch (Exception e) {
            callback.onError("[读取时异常]");
            Logger.e("[readBaseInfo]:" + e.getMessage());
        }
    }

    /**
     * Same callback contract as readBaseInfo, but the model comes from carPay with the given
     * payKey list. A null result and an exception report the same message, and the exception is
     * not logged.
     */
    public void readCardPay(IReadCardBaseInfoCallback callback, List<String> payKey) {
        if (!checkNFCConnected()) {
            callback.onHardwareDisconnected();
            return;
        }
        callback.onStart();
        CardBaseInfoModel cardBaseInfoModel = null;
        try {
            cardBaseInfoModel = operCardTool.carPay(payKey);
            if (null == cardBaseInfoModel) {
                callback.onError("[读取时异常]");
            } else {
                callback.onReadComplete(cardBaseInfoModel);
            }

        } catch (Exception e) {
            callback.onError("[读取时异常]");
        }
    }

    /**
     * Callback order on success is onStart, onConsumeInit, onConsume, onConsumeComplete. The outer
     * try covers only the synchronous part: card init and building and posting the request.
     * Failures after that are reported from inside the NetResult handlers.
     */
    public void consume(final String cardNo, final String amt, final String termNo, final ICardConsumeCallback callback) {
        if (!checkNFCConnected()) {
            callback.onHardwareDisconnected();
            return;
        }
        callback.onStart();
        try {
            callback.onConsumeInit();
            // The card state read here is sent to the server and is also kept in a final local,
            // because the success handler needs the same init model for the card's consume step.
            final CardConsumeInitModel cardConsumeInitModel = operCardTool.consumeInit(amt, termNo);

            // Outer envelope: transaction code, card number, a fixed "10" card type and the
            // amount; the card-specific fields go into txnspec.
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("txncode", "OlConsumerRequest");
            paramsMap.put("acqpan", cardNo);
            paramsMap.put("acqpantype", "10");
            paramsMap.put("txnamt", amt);

            Map<String, String> txnMap = new HashMap<>();
            txnMap.put("posid", termNo);
            // The request sends a fixed "1111"; the later card step and completion use the
            // possequence the server returns instead.
            txnMap.put("possequence", "1111");
            // The cardcsn field is filled from the init model's ATS value.
            txnMap.put("cardcsn", cardConsumeInitModel.getCardAts());
            txnMap.put("deposit", cardConsumeInitModel.getCardDeposit());
            txnMap.put("cardrand", cardConsumeInitModel.getCardRandomNo());
            txnMap.put("cardcnt", cardConsumeInitModel.getCardCnt());
            txnMap.put("befbalance", cardConsumeInitModel.getCardBefBalance());
            txnMap.put("divdata", cardConsumeInitModel.getCardDivdata());

            // txnspec is serialized separately, so it travels as a JSON string value inside the
            // outer JSON rather than as a nested object.
            String txnSpecStr = JSON.toJSONString(txnMap);
            paramsMap.put("txnspec", txnSpecStr);

            NetTool.post(JSON.toJSONString(paramsMap), new NetResult() {
                @Override
                public void onError(String errorCode, String errorDesc, int httpCode) {
                    Logger.e("[消费时，OlConsumerRequest接口错误]:[errorCode]:[" + errorCode + "],[errorDesc]:[" + errorDesc + "]");
                    // Only errorDesc reaches the caller; errorCode is only logged.
                    callback.onError(errorDesc);
                }

                @Override
                public void onSuccess(String response, int httpCode) {
                    // The response's txnspec is itself a JSON string and is parsed a second time;
                    // mac and possequence come from it, while txntime and txndate come from the
                    // outer object.
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    JSONObject txnSpec = JSONObject.parseObject(jsonObject.getString("txnspec"));
                    String mac = txnSpec.getString("mac");
                    String txntime = jsonObject.getString("txntime");
                    String txndate = jsonObject.getString("txndate");
                    String possequence = txnSpec.getString("possequence");

                    // Reported before the card is written, so the caller sees onConsume even if
                    // the card step then fails.
                    callback.onConsume();
                    try {
                        // Date and time are joined date first into one string for the card; the
                        // server's MAC is passed with it.
                        CardConsumeModel cardConsumeModel = operCardTool.consume(cardConsumeInitModel, possequence, txndate + txntime, mac);
                        // Completion is posted only after the card step succeeds; if the card
                        // throws, no OlConsumerComplete is sent and the caller gets onError.
                        responseConsume(cardNo, amt, callback, cardConsumeModel, termNo, possequence);
                    } catch (Exception e) {
                        callback.onError("[消费时，消费异常]:" +e.getMessage());
                        Logger.e("[consume]:" + e.getMessage());
                    }
                }

            });

        } catch (Exception e) {
            callback.onError("[消费时，初始化异常]:" + e.getMessage());
            Logger.e("[consume]:" + e.getMessage());
        }
    }

    /**
     * Second phase of consume: posts OlConsumerComplete with the settlement date, authseq,
     * counter, balance and TAC from the card's consume result, then hands the server's centerseq
     * to onConsumeComplete. It has no try of its own, so an exception thrown while building the
     * request propagates to consume's inner catch.
     */
    private void responseConsume(final String cardNo, final String amt, final ICardConsumeCallback callback, CardConsumeModel cardConsumeModel, final String termNo, final String possequence) {

            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("txncode", "OlConsumerComplete");
            paramsMap.put("acqpan", cardNo);
            paramsMap.put("acqpantype", "10");
            paramsMap.put("txnamt", amt);

            Map<String, String> txnMap = new HashMap<>();
            txnMap.put("posid", termNo);
            txnMap.put("possequence", possequence);
            txnMap.put("settdate", cardConsumeModel.getSettdate());
            txnMap.put("authseq", cardConsumeModel.getAuthseq());
            txnMap.put("cardcnt", cardConsumeModel.getCardcnt());
            txnMap.put("befbalance", cardConsumeModel.getBefbalance());
            txnMap.put("tac", cardConsumeModel.getTac());

            String txnSpecStr = JSON.toJSONString(txnMap);
            paramsMap.put("txnspec", txnSpecStr);

            NetTool.post(JSON.toJSONString(paramsMap), new NetResult() {
                @Override
                public void onError(String errorCode, String errorDesc, int httpCode) {
                    Logger.e("[消费时，OlConsumerComplete接口错误]:[errorCode]:[" + errorCode + "],[errorDesc]:[" + errorDesc + "]");
                    callback.onError(errorDesc);
                }

                @Override
                public void onSuccess(String response, int httpCode) {
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    JSONObject txnSpec = JSONObject.parseObject(jsonObject.getString("txnspec"));
                    String centerseq = txnSpec.getString("centerseq");
                    // centerseq is read from the nested txnspec, not from the outer response.
                    callback.onConsumeComplete(centerseq);
                }

            });

    }

    /**
     * Mirrors consume but drives the card's recharge operations, and names the earlier transaction
     * by sending OldCenterSeq under the key "Centerseq". Callback order on success is onStart,
     * onReturnedInit, onReturned, onReturnedComplete.
     */
    public void returned(final String cardNo, final String amt, final String termNo, final String OldCenterSeq, final ICardReturnedCallback callback) {
        if (!checkNFCConnected()) {
            callback.onHardwareDisconnected();
            return;
        }
        callback.onStart();
        try {
            callback.onReturnedInit();
            final CardRechargeInitModel cardRechargeInitModel = operCardTool.rechargeInit(amt, termNo);

            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("txncode", "OlConsumerRequest");
            paramsMap.put("acqpan", cardNo);
            paramsMap.put("acqpantype", "10");
            paramsMap.put("txnamt", amt);

            Map<String, String> txnMap = new HashMap<>();
            txnMap.put("Centerseq", OldCenterSeq);
            txnMap.put("posid", termNo);
            txnMap.put("cardcsn", cardRechargeInitModel.getCardcsn());
            txnMap.put("deposit", cardRechargeInitModel.getDeposit());
            txnMap.put("cardrand", cardRechargeInitModel.getCardrand());
            txnMap.put("cardcnt", cardRechargeInitModel.getCardcnt());
            txnMap.put("befbalance", cardRechargeInitModel.getBefbalance());
            // mac1 from the recharge init is sent to the server alongside the card state.
            txnMap.put("mac1", cardRechargeInitModel.getMac1());

            String txnSpecStr = JSON.toJSONString(txnMap);
            paramsMap.put("txnspec", txnSpecStr);
            NetTool.post(JSON.toJSONString(paramsMap), new NetResult() {
                @Override
                public void onError(String errorCode, String errorDesc, int httpCode) {
                    Logger.e("[退货时，OlConsumerRequest接口错误]:[errorCode]:[" + errorCode + "],[errorDesc]:[" + errorDesc + "]");
                    callback.onError(errorDesc);
                }

                @Override
                public void onSuccess(String response, int httpCode) {
                    // Unlike consume, txntime, txndate, authseq and possequence are all read from
                    // the nested txnspec.
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    JSONObject txnSpec = JSONObject.parseObject(jsonObject.getString("txnspec"));
                    String mac = txnSpec.getString("mac");
                    String txntime = txnSpec.getString("txntime");
                    String txndate = txnSpec.getString("txndate");
                    String authseq = txnSpec.getString("authseq");
                    String possequence = txnSpec.getString("possequence");

                    callback.onReturned();
                    try {
                        // The server's authseq is passed here in the slot where consume passes
                        // possequence; date and time are joined date first as in consume.
                        CardRechargeModel cardRechargeModel = operCardTool.recharge(cardRechargeInitModel, authseq, txndate + txntime, mac);
                        // The server's possequence is carried on into the completion request.
                        responseReturned(cardRechargeModel, cardNo, amt, termNo, possequence, callback);
                    } catch (Exception e) {
                        callback.onError("[退货时，退货异常]:" +e.getMessage());
                        Logger.e("[returned]:" + e.getMessage());
                    }
                }

            });
        } catch (Exception e) {
            callback.onError("[退货时，初始化异常]:" + e.getMessage());
            Logger.e("[returned]:" + e.getMessage());

        }
    }

    /**
     * Second phase of returned: same request shape as responseConsume, but filled from the card's
     * recharge result; onReturnedComplete gets the server's centerseq.
     */
    private void responseReturned(CardRechargeModel cardRechargeModel, final String cardNo, final String amt, final String termNo, final String possequence, final ICardReturnedCallback callback) {

            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("txncode", "OlConsumerComplete");
            paramsMap.put("acqpan", cardNo);
            paramsMap.put("acqpantype", "10");
            paramsMap.put("txnamt", amt);

            Map<String, String> txnMap = new HashMap<>();
            txnMap.put("posid", termNo);
            txnMap.put("possequence", possequence);
            txnMap.put("settdate", cardRechargeModel.getSettdate());
            txnMap.put("authseq", cardRechargeModel.getAuthseq());
            txnMap.put("cardcnt", cardRechargeModel.getCardcnt());
            txnMap.put("befbalance", cardRechargeModel.getBefbalance());
            txnMap.put("tac", cardRechargeModel.getTac());

            String txnSpecStr = JSON.toJSONString(txnMap);
            paramsMap.put("txnspec", txnSpecStr);

            NetTool.post(JSON.toJSONString(paramsMap), new NetResult() {
                @Override
                public void onError(String errorCode, String errorDesc, int httpCode) {
                    Logger.e("[退货时，OlConsumerComplete接口错误]:[errorCode]:[" + errorCode + "],[errorDesc]:[" + errorDesc + "]");
                    callback.onError(errorDesc);
                }

                @Override
                public void onSuccess(String response, int httpCode) {
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    JSONObject txnSpec = JSONObject.parseObject(jsonObject.getString("txnspec"));
                    String centerseq = txnSpec.getString("centerseq");

                    callback.onReturnedComplete(centerseq);

                }
            });
    }
}
