/*
 * Drives a campus gateway login screen: it loads saved credentials, probes a test URL to see
 * whether the device is already online, and switches one button between login and logout. Each
 * network action runs on its own worker thread built from the shared PostToServer helper. The
 * result goes back as a Message to a Handler bound to the main looper, so all widget updates
 * happen on the UI thread. The Message's what field carries the outcome: 0 means failure or
 * "online" depending on the handler, and 1 carries the server text. After a login, a rocket image
 * is animated upward for success or tumbles for failure.
 */
package com.example.buaahelper.Fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.buaahelper.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Holds the widget references that onCreateView fills; every later method assumes onCreateView has
 * already run.
 */
public class gatewayAuthenticationFragment extends Fragment {
    private TextView textViewOfMiddle;
    private TextView textViewOfLeft;
    private EditText txt_gateway_username,txt_gateway_psd;
    private CheckBox gateway_remember_me;
    private Button btn_login_gateway;//登陆按钮
    private LinearLayout gateway_account_container;
    private SharedPreferences sharedPreferences ;
    private ImageView img_rocket;
    /**
     * Both helpers are shared by every worker thread; neither keeps state between calls, so
     * concurrent threads do not interfere.
     */
    private PostToServer postToServer = new PostToServer() ;
    private MD5_P2S mdP2s = new MD5_P2S(); //md5加密字符串

    /**
     * The response from this address decides whether the device is online or is being redirected
     * to the gateway page.
     */
    static final String testConnectionURL = "http://baidu.com";
    static final String gateWayURL_login = "http://202.112.136.131/cgi-bin/do_login";
    static final String gateWayURL_logout = "http://202.112.136.131/cgi-bin/do_logout";

    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup containerView, Bundle savedInstanceState) {

        // The view is not attached here (attachToRoot false) because the fragment manager adds it
        // to the container itself.
        View view = layoutInflater.inflate(R.layout.fragment_of_gatewayauthentication,containerView,false);

        textViewOfMiddle = (TextView) view.findViewById(R.id.id_text_middle);
        textViewOfMiddle.setText("网关认证");

        textViewOfLeft = (TextView)view.findViewById(R.id.id_text_left);
        textViewOfLeft.setVisibility(1);

        btn_login_gateway = (Button)view.findViewById(R.id.btn_login_gateway);//登陆按钮
        gateway_account_container = (LinearLayout)view.findViewById(R.id.gateway_account_container);

        txt_gateway_username = (EditText)view.findViewById(R.id.txt_gateway_login_username);
        txt_gateway_psd = (EditText)view.findViewById(R.id.txt_gateway_login_psd);

        gateway_remember_me = (CheckBox)view.findViewById(R.id.gateway_chk_remember);

        // The "username" and "password" keys in this file are read in onActivityCreated and
        // written by myhandler after a login request returns a non-empty response.
        sharedPreferences = getActivity().getSharedPreferences("gateWayAccount", Context.MODE_PRIVATE);

        img_rocket = (ImageView)view.findViewById(R.id.img_rocket);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //从SharedPreferences中读取账号信息
        txt_gateway_username.setText(sharedPreferences.getString("username","")) ;
        // A missing key yields an empty string, which the check below treats the same as an
        // unfilled field.
        txt_gateway_psd.setText(sharedPreferences.getString("password","")) ;

        //账号或密码为空时显示输入框
        String username = txt_gateway_username.getText().toString();
        String psd = txt_gateway_psd.getText().toString();
        // The input area is forced open only when a credential is missing; otherwise it keeps its
        // layout default.
        if(username.isEmpty() || psd.isEmpty()){
            gateway_account_container.setVisibility(View.VISIBLE);
        }

        // Ticked by default, so the fields are saved after a login unless the user unticks the
        // box.
        gateway_remember_me.setChecked(true); //记住密码勾选



        // The connection test runs only when Wi-Fi is enabled; otherwise the button keeps its
        // layout text and gets the login listener below.
        WifiManager wifiManager =(WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null  )
        {
           if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) { //wifi开
               // The button stays unclickable until testConnectedHandler re-enables it with the
               // listener that matches the test result.
               btn_login_gateway.setText("检测中") ;
               btn_login_gateway.setClickable(false);
               //测试是否被重定向
               testConected();
           }
        }

        textViewOfLeft.setClickable(true);
        //点击左侧文字时，显示或隐藏输入框
        textViewOfLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE and INVISIBLE both count as hidden, so either one opens the area; a click
                // while it is VISIBLE hides it with INVISIBLE.
                int container_isVisible = gateway_account_container.getVisibility();
                if(container_isVisible == View.INVISIBLE || container_isVisible == View.GONE){
                    gateway_account_container.setVisibility(View.VISIBLE);
                }
                else gateway_account_container.setVisibility(View.INVISIBLE);
            }
        });
        // The test result is delivered through the main looper only after this method returns, so
        // testConnectedHandler's listener replaces this one when the test finishes.
        btn_login_gateway.setOnClickListener(btn_login_onclickListener);//直接绑定“登录”按钮点击动作
    }


    //测试是否被重定向
    private void testConected(){
        new testConnectionThread().start();
    }


    /**
     * The button switches between this listener and the logout one below, depending on whether the
     * last test or login found the device online.
     */
    View.OnClickListener btn_login_onclickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            new gateWayLoginThread().start();
        }
    };

    View.OnClickListener btn_logout_onclickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
          new gateWayLogoutThread().start();
        }
    };

    public void startRocketSuccess(){
        WindowManager wm = getActivity().getWindowManager();
        int height = wm.getDefaultDisplay().getHeight() ;

        //AnimationSet
        img_rocket.setVisibility(View.VISIBLE);
        final AnimationSet set = new AnimationSet(true);
        // Y moves from 1 px to minus the screen height, so on a 1920-px-high display the image
        // ends 1920 px above its start, off screen.
        TranslateAnimation translate = new TranslateAnimation(1, 1, 1, -1*height);
        translate.setDuration(1500);

        translate.setInterpolator(getActivity(), android.R.interpolator.accelerate_cubic);
        set.addAnimation(translate);

        // Fill-after keeps the image at its end position instead of letting it snap back when the
        // animation ends.
        set.setFillAfter(true);
        img_rocket.startAnimation(set);
    }

    public void startRocketFail(){
        //ObjectAnimation

            WindowManager wm = getActivity().getWindowManager();
            int height = wm.getDefaultDisplay().getHeight();

        img_rocket.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet() ;
        ObjectAnimator alphaBack = ObjectAnimator.ofFloat(img_rocket,"alpha",0,1);
        alphaBack.setDuration(50);
        ObjectAnimator  flushUp=new ObjectAnimator() ;
        // Integer division: a 1920-px display gives a 640-px rise.
        flushUp = ObjectAnimator.ofFloat(img_rocket, "translationY", 1, -1 * height / 3);
        flushUp.setDuration(700);
        flushUp.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(img_rocket, "rotation", 0, 180);
        rotateAnimator.setDuration(500);
        rotateAnimator.setInterpolator(new AccelerateInterpolator());

        // Starts again from 1 px rather than from the raised position, so the image jumps back
        // near its origin and then falls height/3 below it.
        ObjectAnimator flushDown = ObjectAnimator.ofFloat(img_rocket, "translationY", 1, 1 * height / 3);
        flushDown.setDuration(700);
        flushDown.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator lastAlpha = ObjectAnimator.ofFloat(img_rocket,"alpha",1,0);
        lastAlpha.setDuration(50);


        ObjectAnimator rotateAnimator_back= ObjectAnimator.ofFloat(img_rocket, "rotation", 180, 0);
        rotateAnimator_back.setDuration(50);
        // Runs in order for a total of 50+700+500+700+50+50 = 2050 ms, ending invisible and
        // unrotated.
        animatorSet.playSequentially(alphaBack,flushUp,rotateAnimator,flushDown,lastAlpha,rotateAnimator_back) ;
        animatorSet.start();
    }

    //MD5摘要，取中间16位
    public class MD5_P2S {
        /**
         * Returns null for null or empty input and when MD5 is unavailable; otherwise returns 16
         * lowercase hex characters.
         */
        public String MD5(String plainText) {//输入需要加密的字符串
            String md5_result = null;
            if (plainText != null && plainText.length() != 0) {
                try {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    md.update(plainText.getBytes());
                    byte b[] = md.digest();

                    int end;
                    StringBuffer buf = new StringBuffer("");
                    for (int offset = 0; offset < b.length; offset++) {
                        // Each signed byte is mapped into 0..255 and padded to two hex digits; for
                        // example -1 becomes 255 ("ff") and 5 becomes "05".
                        end = b[offset];
                        if (end < 0)
                            end += 256;
                        if (end < 16)
                            buf.append("0");
                        buf.append(Integer.toHexString(end));
                    }
                    md5_result = buf.toString();
                    // The 32-character hex digest is cut to characters 8 through 23, its middle
                    // 16.
                    md5_result = md5_result.substring(8, 24);
                    return md5_result;
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            return md5_result;
        }
    }

    //http的post/get请求
    public class PostToServer{
        /**
         * Form-encodes params as a UTF-8 POST and returns the body only on HTTP 200; any other
         * status or any exception yields "", which every caller treats as a network failure.
         */
        public String uploadMessage(List<BasicNameValuePair> params, String url ) {
            String strResult = "";
            HttpPost httprequest = new HttpPost(url);
            try { //post你的用户账号和密码，把值传给服务器并返回
                httprequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse httpResponse = httpClient.execute(httprequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    //返回值放到strResult里面
                    strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                }
                // A new client is built for each call and its connection manager is shut down
                // after it, so no connection is reused.
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return  strResult;
        }


        /**
         * Same contract as uploadMessage, but sends a GET with no body.
         */
        public String uploadMessage_get( String url ) {
            String strResult = "";
            HttpGet httprequest = new HttpGet(url);
            try { //把值传给服务器并返回
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse httpResponse = httpClient.execute(httprequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    //返回值放到strResult里面
                    strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                }
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return  strResult;
        }
    }


    class gateWayLoginThread extends Thread{
        public gateWayLoginThread(){}
        /**
         * The Handler is bound to the main looper, so its handleMessage runs on the UI thread even
         * though this thread sends the message.
         */
        public void run() {
            Looper.prepare();
             Looper looper = Looper.getMainLooper();
             // Every outcome of this thread ends in exactly one message to myhandler: what 0 with
             // a text to show, or what 1 with the server response.
             Handler handler = new myhandler(looper);

            String username = txt_gateway_username.getText().toString(); //用户名
            String psd = txt_gateway_psd.getText().toString();
            if( username.isEmpty() || psd.isEmpty() ){
                Message msg = handler.obtainMessage(0,"请检查您的用户名和密码填写!");
                msg.what = 0;
                handler.sendMessage(msg);
            }
            else{
                WifiManager wifiManager =(WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
                if(wifiManager != null  )
                {
                    if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
                    { //wifi开
                        //数据格式
                        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                        // The server receives the username in lowercase and the password as the
                        // 16-character middle of its MD5, never the typed password.
                        params.add(new BasicNameValuePair("username", username.toLowerCase() ));
                        params.add(new BasicNameValuePair("password", mdP2s.MD5(psd)));
                        params.add(new BasicNameValuePair("drop", "0" ));
                        params.add(new BasicNameValuePair("type", "1" ));
                        params.add(new BasicNameValuePair("n", "100" ));
                        String result = postToServer.uploadMessage(params ,gateWayURL_login);

                        // Sets what=1, arg1=arg2=1 and obj to the response; an empty response
                        // means the request failed, which myhandler checks for.
                        Message msg =handler.obtainMessage(1,1, 1, result);
                        msg.what = 1;
                        handler.sendMessage(msg);

                    }else{
                        Message msg =handler.obtainMessage(0,"登陆失败,请检查WIFI开关 !");
                        handler.sendMessage(msg);
                    }
                }
                else{
                    Message msg =handler.obtainMessage(0,"登陆失败, 获取WIFI状态失败 !");
                    handler.sendMessage(msg);
                }
            }
        }
    }

    //注销线程
    class gateWayLogoutThread extends Thread{
        public gateWayLogoutThread(){}
        public void run() {
            Looper.prepare();
            Looper looper = Looper.getMainLooper();
            Handler handler = new logoutHandler(looper);

            String username = txt_gateway_username.getText().toString(); //用户名
            String psd = txt_gateway_psd.getText().toString();
            if( username.isEmpty() || psd.isEmpty() ){
                Message msg =handler.obtainMessage(0,"用户名和密码不可为空 !");
                msg.what = 0;
                handler.sendMessage(msg);
            }
            else{
                WifiManager wifiManager =(WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
                if(wifiManager != null  )
                {
                    if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) { //wifi开
                        // The GET sends no credentials, but logout is still refused earlier unless
                        // both fields are non-empty.
                        String result = postToServer.uploadMessage_get(gateWayURL_logout);//注销
                        // An empty body means no HTTP 200 or an exception, so it becomes a what-0
                        // failure; any body becomes what 1 with a single space as obj.
                        Message msg = result.isEmpty() ? handler.obtainMessage(0, "注销失败，请检查无线网络")
                                : handler.obtainMessage(1, " ");
                        handler.sendMessage(msg);

                    }else{
                        Message msg =handler.obtainMessage(0,"注销失败,请检查WIFI状态");
                        handler.sendMessage(msg);
                    }
                }
                else{
                    Message msg =handler.obtainMessage(0,"注销失败,获取WIFI状态失败 !");
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Shows obj as a toast only when what is 1; any other message is ignored.
     */
    class runOnUIHandle extends Handler{
        public runOnUIHandle(Looper looper){
            super(looper);
        }
        @Override
        public  void handleMessage(Message msg){
            super.handleMessage(msg);
            if(msg.what == 1){
              Toast.makeText(getActivity(), msg.obj.toString() , Toast.LENGTH_SHORT).show();
            }
        }
    }


    class  logoutHandler extends Handler{
        public  logoutHandler(Looper looper){
            super(looper);
        }
        @Override
        public  void handleMessage(Message msg){
            super.handleMessage(msg);
            // The area is hidden first; the what-0 branch reopens it so the user can correct the
            // input.
            gateway_account_container.setVisibility(View.INVISIBLE);
            if(msg.what == 0){
                 Toast.makeText(getActivity(),msg.obj.toString() , Toast.LENGTH_SHORT).show();
                 gateway_account_container.setVisibility(View.VISIBLE);
            }
            else if (msg.what == 1){
                // obj is the single space from gateWayLogoutThread, so the toast shows only
                // padding around the success text.
                String result = msg.obj.toString();
                Toast.makeText(getActivity(), " " + result + " 注销成功 ", Toast.LENGTH_LONG).show();
                // Resets the button to the login state so the next click starts
                // gateWayLoginThread.
                btn_login_gateway.setText("登陆") ;
                btn_login_gateway.setBackgroundResource(R.drawable.login);
                btn_login_gateway.setOnClickListener(btn_login_onclickListener);
                if(gateway_account_container.getVisibility() == View.VISIBLE){
                    //延迟隐藏输入框
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            gateway_account_container.setVisibility(View.INVISIBLE);
                        }
                    }, 1500);
                }
            }
        }
    }

    class myhandler extends Handler{
        public myhandler(Looper looper){
            super(looper);
        }
        @Override
        public  void handleMessage(Message msg){
            super.handleMessage(msg);
            // A what-0 message reopens the area below; a what-1 message leaves it hidden.
            gateway_account_container.setVisibility(View.INVISIBLE);

            if(msg.what==0){
              Toast.makeText(getActivity(), msg.obj.toString() , Toast.LENGTH_SHORT).show();
              gateway_account_container.setVisibility(View.VISIBLE);
            }
            else if(msg.what == 1){
               String result = msg.obj.toString();
                // An empty response means the POST failed or returned a status other than 200, so
                // nothing is saved and the button is left as it was.
                if (result.isEmpty()) {
                    Toast.makeText(getActivity(), "登录失败，请检查无线网络" , Toast.LENGTH_LONG).show();
                } else {
                    //保存账号信息至SharedPreferences持久化
                    if (gateway_remember_me.isChecked()) {
                        // Saving happens for any non-empty response, including error replies,
                        // before the success check, and stores the typed password rather than its
                        // digest.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("username", txt_gateway_username.getText().toString() ) ;
                        editor.putString("password",txt_gateway_psd.getText().toString());
                        editor.commit();
                    }
                    // Success means the response does not contain "error" in any letter case; for
                    // example "password_error" takes the failure branch.
                    if ( result.toUpperCase().indexOf("error".toUpperCase()) == -1) { //登陆成功
                        startRocketSuccess();
                        Toast.makeText(getActivity(), "登陆成功 !", Toast.LENGTH_SHORT).show();
                        btn_login_gateway.setText("注销");
                        btn_login_gateway.setClickable(true);
                        btn_login_gateway.setBackgroundResource(R.drawable.logout);
                        btn_login_gateway.setOnClickListener(btn_logout_onclickListener);

                    } else {
                        startRocketFail();

                        String error_infoString = result;
                        // Only exact matches get a translated message; any other error text is
                        // shown as received.
                        if( result.equals("flux_error")) error_infoString="账号流量超限";
                        else if(result.equals("username_error")) error_infoString="用户名错误";
                        else if(result.equals("password_error")) error_infoString="密码错误";
                        else if(result.equals("ip_exist_error")) error_infoString="登陆失败,ip已存在,请尝试2分钟后重新登陆";

                        Toast.makeText(getActivity(), error_infoString , Toast.LENGTH_LONG).show();
                    }
                    if(gateway_account_container.getVisibility() == View.VISIBLE){
                        //延迟隐藏输入框
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                gateway_account_container.setVisibility(View.INVISIBLE);
                            }
                        }, 500);
                    }
                }
            }
        }
    }




    class testConnectionThread extends Thread{
        public testConnectionThread(){}
        public void run(){
            Looper.prepare();
            Looper mainLooper = Looper.getMainLooper();
            Handler handler = new testConnectedHandler(mainLooper);

            String result = postToServer.uploadMessage_get(testConnectionURL);
            // An empty body counts the same as the gateway page's marker text: both are reported
            // as what 1, meaning a login is needed.
            if (result.isEmpty() || result.indexOf("北航校园网认证计费系统") != -1 ) { //如果被重定向或连不上
                Message msg = handler.obtainMessage(1, "被重定向");
                handler.sendMessage(msg);
            } else{
                Message msg = handler.obtainMessage(0, "未被重定向");
                handler.sendMessage(msg);
            }
        }
    }


    class testConnectedHandler extends Handler{
        public testConnectedHandler(Looper looper){
            super(looper);
        }
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // what 0 means the test page loaded normally, so the device is treated as already
            // logged in and the button offers logout.
            if(msg.what == 0) { //未被重定向
                //按钮设置为“注销”
                btn_login_gateway.setText("注销");
                btn_login_gateway.setClickable(true);
                btn_login_gateway.setOnClickListener(btn_logout_onclickListener);
                btn_login_gateway.setBackgroundResource(R.drawable.logout);
            }
            else if(msg.what == 1){//被重定向
                //按钮设置为“登陆”
                btn_login_gateway.setText("登陆") ;
                btn_login_gateway.setOnClickListener(btn_login_onclickListener);
                btn_login_gateway.setClickable(true);
                btn_login_gateway.setBackgroundResource(R.drawable.login);
            }
        }
    }




}
