package com.zenvotia.tokenpay.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Weex host's part: a page (an activity), the modules as WXApplication registered them, a JSCallback
 * that records what a module answers, and a local HTTP server for the modules that call out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ModuleTestBase {
    protected Activity page;
    protected final List<Object> answers = new ArrayList<>();
    protected final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            answers.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }
    };
    private HttpServer server;

    @Before
    public void openPage() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** The module registered under this name, serving the page. */
    @SuppressWarnings("unchecked")
    protected <T extends WXModule> T module(String name) throws Exception {
        return (T) module(name, page);
    }

    /** The module WXApplication registered under this name, serving a Weex page in that activity. */
    public static WXModule module(String name, Activity page) throws Exception {
        WXModule module = WXSDKEngine.getModule(name).getDeclaredConstructor().newInstance();
        module.mWXSDKInstance = new WXSDKInstance(page);
        return module;
    }

    /** The latest answer, waiting for one made on another thread and delivered on the main thread. */
    protected Object awaitAnswer(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && answers.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.get(count - 1);
    }

    /** Serves path on 127.0.0.1 with answer(query or body, both ISO-8859-1); gives the URL. */
    protected String serve(String path, Function<String, String> answer) throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        server.createContext(path, exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            byte[] out = answer.apply(query != null ? query : body).getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A form or query parameter's value. */
    protected static String param(String form, String name) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(form);
        return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
    }
}
