/*
 * Shows the outcome of a card payment from the extras of the launching intent. When txnamt is
 * "-1", the screen switches to a failure image and message and hides the details block. Otherwise
 * it shows the paid amount and the balance, with a label prefix chosen by type. Without extras,
 * the layout is left as inflated.
 */
package com.zenvotia.tokenpay;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotia.tokenpay.util.LogUtils;
import com.zenvotia.tokenpay.util.StringUtils;

public class CardPaySuccessActivity extends Activity {

    private TextView tv_cardbal;
    private TextView tv_money;
    private TextView tv_type;
    private LinearLayout ll_details;
    private ImageView iv_img;
    private TextView tv_text;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cardpaysuccess);

        iv_img = (ImageView) findViewById(R.id.iv_img);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_cardbal = (TextView) findViewById(R.id.tv_cardbal);
        ll_details = (LinearLayout) findViewById(R.id.ll_details);
        findViewById(R.id.ll_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finish control only closes this screen.
                CardPaySuccessActivity.this.finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            String txnamt = bundle.getString("txnamt");
            // Whenever extras exist, txnamt must be present, because equals is called on it
            // directly.
            if(!txnamt.equals("-1")){
                // Amounts arrive as strings in hundredths. For example, money "12345" becomes
                // 123.45 and txnamt "500" becomes 5.0, and each is then passed to
                // StringUtils.DecimalFormat with the pattern 0.00.
                double balamt = Double.parseDouble(bundle.getString("money"))/100;
                double amt = Double.parseDouble(txnamt)/100;
                String type = bundle.getString("type");
                LogUtils.log("支付类型", type);
                // Type "21" picks the first label prefix. Every other value, including a missing
                // type, picks the second.
                if ("21".equals(type)) {
                    tv_type.setText("支付宝"+ StringUtils.DecimalFormat(String.valueOf(amt),"0.00"));
                } else {
                    tv_type.setText("微信"+StringUtils.DecimalFormat(String.valueOf(amt),"0.00"));
                }

                tv_money.setText("¥"+StringUtils.DecimalFormat(String.valueOf(amt),"0.00"));
                tv_cardbal.setText(StringUtils.DecimalFormat(String.valueOf(balamt),"0.00")+"元");
            }else{
                iv_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_error));
                tv_text.setText("支付失败");
                tv_money.setText("请到异常订单页面补录");
                ll_details.setVisibility(View.GONE);
            }
        }
    }
}
