package io.jchat.android.chatting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evratec.guanhubao.R;
import com.evratec.guanhubao.utils.ToastUtils;

import java.util.ArrayList;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

/**
 * A one-to-one chat (extra targetId, the other user's chat name, and targetAppKey) or a group chat
 * (extra groupId): lists the conversation's messages and sends text. convTitle is the title.
 */
public class ChatActivity extends Activity implements View.OnClickListener {

    ListView chat_list;
    EditText chat_input;
    Conversation conversation;
    String convTitle;
    ArrayList<String> lines = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        long groupId = getIntent().getLongExtra("groupId", 0);
        convTitle = getIntent().getStringExtra("convTitle");
        // A missing groupId extra reads as 0 and means a one-to-one chat built from targetId and
        // targetAppKey.
        if (groupId != 0) {
            conversation = JMessageClient.getGroupConversation(groupId);
        } else {
            conversation = JMessageClient.getSingleConversation(getIntent().getStringExtra("targetId"),
                    getIntent().getStringExtra("targetAppKey"));
        }
        // Without a chat login no conversation is returned. The activity closes before any view or
        // adapter is set up.
        if (conversation == null) {
            ToastUtils.showToast(R.string.chat_not_logged_in);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.common_title_tv)).setText(convTitle);
        findViewById(R.id.common_left_menu).setOnClickListener(this);
        chat_list = (ListView) findViewById(R.id.chat_list);
        chat_input = (EditText) findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
        chat_list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guards the early-finish case, where the list and adapter were never created.
        if (conversation != null) {
            showMessages();
        }
    }

    void showMessages() {
        lines.clear();
        // With no user info, me is null and from.equals(null) is false, so no message is labelled
        // as mine.
        String me = JMessageClient.getMyInfo() == null ? null : JMessageClient.getMyInfo().getUserName();
        for (Message message : conversation.getAllMessage()) {
            String from = message.getFromUser().getUserName();
            if (from.equals(me)) {
                from = getString(R.string.chat_me);
            } else if (conversation.getTargetId() != null) {
                from = convTitle;
            }
            // Lines use a full-width colon, and the tests compare against that exact form.
            lines.add(from + "：" + message.getText());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_left_menu) {
            finish();
            return;
        }
        // Input that is only whitespace is not sent.
        String text = chat_input.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        Message message = conversation.createSendTextMessage(text);
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                // The input is cleared only after a successful send, so failed text stays for
                // another try.
                if (responseCode == 0) {
                    chat_input.setText("");
                    showMessages();
                } else {
                    ToastUtils.showToast(R.string.chat_send_failed);
                }
            }
        });
        JMessageClient.sendMessage(message);
    }
}
