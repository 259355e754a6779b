/*
 * Reads a resident identity card and shows its data and images in an IdCardFragment. The activity
 * hosts that fragment itself through a FragmentController and passes every lifecycle step on to
 * it. initViews picks one reader: a WangPOS reader when the device is such a terminal, otherwise a
 * Bluetooth reader. Both readers report back only through the handler. A read starts on each
 * resume, and the handler either fills the fragment with a card or passes the message to the
 * fragment's status display.
 */
package com.evratec.guanhubao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentController;
import android.support.v4.app.FragmentHostCallback;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evratec.guanhubao.fragments.IdCardFragment;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.model.FileMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import sunrise.IDImageUtil;
import sunrise.bluetooth.SRBluetoothCardReader;
import sunrise.wangpos.IWposRegisterIDLister;
import sunrise.wangpos.WangPOSCardReader;

/**
 * 身份实名认证及信息采集：读身份证（蓝牙阅读器，或 WangPOS 终端的 NFC），结果显示在 IdCardFragment。
 */
public class ShimingActivity extends BaseActivity {

    IdCardFragment fragment;
    FragmentController fragments;
    SRBluetoothCardReader btReader;
    WangPOSCardReader posReader;
    /**
     * True while a Bluetooth read thread runs, so onResume does not start a second one.
     */
    boolean reading;
    /**
     * Set once a card is shown and cleared by a message with code 1; while it is set, messages
     * with code 20000002 are dropped.
     */
    boolean cardShown;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 0 carries the read card as msg.obj; its text goes to the fragment and its
            // images to showImages. Any code not handled above, including 1, goes to
            // handleReturnErrorMsg.
            if (msg.what == 0) {
                cardShown = true;
                IdentityCardZ card = (IdentityCardZ) msg.obj;
                fragment.setInfo(card);
                showImages(card);
            } else if (msg.what == 20000002 && cardShown) {
                // 读卡成功后的 100% 进度不再改写提示
            } else {
                if (msg.what == 1) {
                    cardShown = false;
                }
                fragment.handleReturnErrorMsg(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shiming);
        // The host callback gives the fragment this activity's inflater and views, and posts
        // through the same handler the readers use.
        fragments = FragmentController.createController(new FragmentHostCallback<ShimingActivity>(this, handler, 0) {
            @Override
            public ShimingActivity onGetHost() {
                return ShimingActivity.this;
            }

            @Override
            public LayoutInflater onGetLayoutInflater() {
                return getLayoutInflater();
            }

            @Override
            public View onFindViewById(int id) {
                return findViewById(id);
            }

            @Override
            public boolean onHasView() {
                return true;
            }
        });
        // The order matters. The host is attached and created before the fragment is added, and
        // execPendingActions runs the add at once so the fragment exists before any reader
        // message. Only then does dispatchActivityCreated follow.
        fragments.attachHost(null);
        fragments.dispatchCreate();
        fragment = new IdCardFragment();
        fragments.getSupportFragmentManager().beginTransaction().add(R.id.shiming_content, fragment).commit();
        fragments.execPendingActions();
        fragments.dispatchActivityCreated();
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        common_title_tv.setText(R.string.shiming_title);
        common_left_menu.setVisibility(View.VISIBLE);

        String host = getString(R.string.reader_server_host);
        int port = getResources().getInteger(R.integer.reader_server_port);
        String account = getString(R.string.reader_account);
        String password = getString(R.string.reader_password);
        String key = getString(R.string.reader_key);
        // This first reader, built without a server, is used only to ask isPos. The reader that is
        // kept is built again with the host and port.
        WangPOSCardReader pos = new WangPOSCardReader(handler, this, account, password, key);
        if (pos.isPos()) {
            posReader = new WangPOSCardReader(handler, this, host, port, account, password, key);
            // On a terminal, the card is read once the reader reports that it is registered and
            // ready.
            posReader.setRegisterIDLister(new IWposRegisterIDLister() {
                @Override
                public void ready() {
                    posReader.readID();
                }
            });
        } else {
            btReader = new SRBluetoothCardReader(handler, this, host, port, account, password, key);
            // The constructor and setTheServer both receive the same host and port, taken from
            // resources.
            btReader.setTheServer(host, port);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.dispatchStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.dispatchResume();
        // A terminal reader polls for a card between resume and pause. The Bluetooth path instead
        // starts one read per resume, unless a read is still running.
        if (posReader != null) {
            posReader.startCheckCard();
        } else if (!reading) {
            readCard();
        }
    }

    /** Every read closes the reader, so each read connects again first (off the UI thread). */
    void readCard() {
        reading = true;
        new Thread() {
            @Override
            public void run() {
                // readCard is attempted only when the connection succeeds. Either way reading is
                // cleared afterwards, so the next resume can try again.
                if (btReader.registerBlueCard()) {
                    btReader.readCard();
                }
                reading = false;
            }
        }.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents go only to the terminal reader; the Bluetooth path ignores them.
        if (posReader != null) {
            posReader.registerSimCard(intent);
        }
    }

    void showImages(IdentityCardZ card) {
        View view = fragment.getView();
        Object result = IDImageUtil.makeIDImage(this, card);
        // The rendered front and back images are used only when makeIDImage returns a FileMessage
        // with header code 0. Otherwise pic1 falls back to the card's avatar, and with no avatar
        // the image views keep what they already showed.
        if (result instanceof FileMessage && ((FileMessage) result).getHeader().getCode() == 0) {
            ((ImageView) view.findViewById(R.id.pic1)).setImageBitmap(decode(((FileMessage) result).getBody().get("cardon")));
            ((ImageView) view.findViewById(R.id.pic2)).setImageBitmap(decode(((FileMessage) result).getBody().get("cardoff")));
        } else if (card.avatar != null) {
            ((ImageView) view.findViewById(R.id.pic1)).setImageBitmap(IDImageUtil.dealIDImage(card.avatar));
        }
    }

    /**
     * Returns null when the file cannot be opened or read, which leaves the ImageView empty.
     */
    static Bitmap decode(File file) {
        try {
            FileInputStream in = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragments.dispatchPause();
        // Card polling stops while the screen is not in front and starts again in onResume.
        if (posReader != null) {
            posReader.stopCheckCard();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        fragments.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments.dispatchDestroy();
    }
}
