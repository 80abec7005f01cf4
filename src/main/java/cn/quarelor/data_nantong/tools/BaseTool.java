/*
 * Small helpers: sendMsg sends a message carrying only what to a Handler, and readStream reads a
 * whole stream by delegating to JsonParserUtil.
 */
package cn.quarelor.data_nantong.tools;

import android.os.Handler;
import android.os.Message;

import cn.quarelor.data_nantong.connect.JsonParserUtil;

import java.io.InputStream;

/**
 * 通用工具：发送消息、读取输入流
 */
public class BaseTool {

    public static void sendMsg(Handler handler, int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    public static byte[] readStream(InputStream inStream) throws Exception {
        return JsonParserUtil.readStream(inStream);
    }
}
