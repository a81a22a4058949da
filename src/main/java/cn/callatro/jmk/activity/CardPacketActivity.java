/*
 * Shows the user's card packets under four tabs (all, unused, used, expired), with pull-down to
 * reload and pull-up to fetch the next page. Each tab keeps its own page counter and its own list
 * of loaded items. update() reads the checked radio button and calls setD on a worker thread to
 * fetch that tab's page. setD merges the result into that tab's list, then on the UI thread
 * rebinds the list to whichever tab is selected at that moment. getNum runs on its own to put
 * per-tab totals into the button labels. Page counters move before a load and are moved back when
 * the load cannot run or returns nothing.
 */
package cn.callatro.jmk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.CardPacketAdapter;
import cn.callatro.jmk.data.CardPack;
import cn.callatro.jmk.data.CardPacket;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CardPacketActivity extends BaseActivity {
    /**
     * Replaced by a new adapter after each non-empty load, so the item click handler always reads
     * from the adapter currently attached to the list.
     */
    CardPacketAdapter adapter;
    ListView listView;
    PullToRefreshListView pulltolist;
    RadioGroup radiogroup;
    /**
     * Index 0 to 3 is the All, Unused, Used and Expired tab; the same index is the code passed to
     * the server and the index into strings.
     */
    RadioButton[] radioButtons = new RadioButton[4];
    ArrayList<CardPacket> lists = new ArrayList<CardPacket>();
    /**
     * Lists for tabs 1 to 3 (lists holds the All tab). Each is replaced on page 1 and extended on
     * later pages.
     */
    List<CardPacket> wsylists = new ArrayList<CardPacket>();
    List<CardPacket> ysylists = new ArrayList<CardPacket>();
    List<CardPacket> ygqlists = new ArrayList<CardPacket>();
    /**
     * Label templates for the tabs; %s takes a count, so 5 unused items gives "未使用(5)".
     */
    String[] strings = new String[]{"全部(%s)", "未使用(%s)", "已使用(%s)", "已过期(%s)"};
    /**
     * Page counters for tabs 1 to 3, while the All tab uses page. Each starts at 1 and goes back
     * to 1 on pull-down or when its tab is selected.
     */
    private int wsypage = 1;
    private int ysypage = 1;
    private int ygqpage = 1;
    /**
     * Tab on screen, set only by the radio listener; setD's UI step displays this tab even if the
     * load it just finished was for another tab.
     */
    private int position = 0;

    @Override
    public void setData() {
        super.setData();
        // The counts request and the list request run as two separate background threads with no
        // ordering between them.
        getNum();
        update();
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_cardpacket);
    }

    @Override
    protected void initWeight() {
        ((TextView) findViewById(R.id.title_name)).setText("我的卡包");
        pulltolist = (PullToRefreshListView) findViewById(R.id.pull);
        listView = pulltolist.getRefreshableView();
        pulltolist.setMode(PullToRefreshBase.Mode.BOTH);
        pulltolist.setScrollingWhileRefreshingEnabled(true);
        // The (false, true) proxy is the footer layout, so these labels apply only to pull-up
        // paging.
        pulltolist.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
        pulltolist.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pulltolist.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        pulltolist.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        pulltolist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down resets only the checked tab's counter to 1, so the load replaces that
                // tab's list instead of appending to it.
                if (radioButtons[0].isChecked()) {
                    page = 1;
                } else if (radioButtons[1].isChecked()) {
                    wsypage = 1;
                } else if (radioButtons[2].isChecked()) {
                    ysypage = 1;
                } else {
                    ygqpage = 1;
                }
                setData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (radioButtons[0].isChecked()) {
                    // Pull-up advances the counter before loading; update or rollBackPage moves it
                    // back if no new page arrives.
                    page++;
                } else if (radioButtons[1].isChecked()) {
                    wsypage++;
                } else if (radioButtons[2].isChecked()) {
                    ysypage++;
                } else {
                    ygqpage++;
                }
                setData();
            }
        });
        // Pulling stays off until setD switches the mode back to BOTH after the first load, which
        // also keeps these callbacks from reading radioButtons before the lines below fill it.
        pulltolist.setMode(PullToRefreshBase.Mode.DISABLED);
        radioButtons[0] = (RadioButton) findViewById(R.id.all);
        radioButtons[1] = (RadioButton) findViewById(R.id.unuse);
        radioButtons[2] = (RadioButton) findViewById(R.id.used);
        radioButtons[3] = (RadioButton) findViewById(R.id.timeout);
        radiogroup = (RadioGroup) findViewById(R.id.radio_group);
        adapter = new CardPacketAdapter(this, 0, lists);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case resets that tab's counter and records position before reloading, so
                // choosing a tab always starts it again from page 1.
                switch (checkedId) {
                    case R.id.all:
                        position = 0;
                        page = 1;
                        update();
                        break;
                    case R.id.unuse:
                        wsypage = 1;
                        position = 1;
                        update();
                        break;
                    case R.id.used:
                        ysypage = 1;
                        position = 2;
                        update();
                        break;
                    case R.id.timeout:
                        ygqpage = 1;
                        position = 3;
                        update();
                        break;
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies the first list position
                CardPacket item = adapter.getItem(position - 1);
                // Only items with status 1 and a nonzero StoreId open a web page; taps on other
                // items do nothing. The page URL carries the item's BMId and StoreId along with
                // YID.
                if (item != null && item.status == 1 && item.StoreId != 0) {
                    startActivity(new Intent(CardPacketActivity.this, WebActivity.class)
                            .putExtra("Url", IpUtil.SHANGQUAN_URL + "/Mobile/External/Index?bmid=" + item.BMId + "&aid=" + item.StoreId + "&hxid=" + YID)
                            .putExtra("TITLE", true)
                            .putExtra("LOADING", false));
                }
            }
        });
    }

    /**
     * Fetches the four per-tab totals off the UI thread and writes them into the button labels;
     * does nothing when offline.
     */
    private void getNum() {
        if (Utils.isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final int[] ints = IpUtil.getCardPacketNum(YID);
                    // Labels change only when exactly four counts come back, matched to the
                    // buttons in order; any other length leaves them as they were.
                    if (ints.length == 4) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < ints.length; i++) {
                                    radioButtons[i].setText(String.format(strings[i], ints[i]));
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private void update() {
        // Offline: undo the pull-up increment of the checked tab (only while above 1), so a later
        // pull-up asks for the same page again.
        if (!Utils.isConnected()) {
            if (radioButtons[0].isChecked() && page > 1) {
                page--;
            } else if (radioButtons[1].isChecked() && wsypage > 1) {
                wsypage--;
            } else if (radioButtons[2].isChecked() && ysypage > 1) {
                ysypage--;
            } else if (radioButtons[3].isChecked() && ygqpage > 1) {
                ygqpage--;
            }
            showToast(R.string.net_not_connect);
            adapter.clear();
        } else {
            loadingStart();
            // The network fetch is kept off the UI thread; the tab is chosen again inside the
            // thread from whichever button is checked.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (radioButtons[0].isChecked()) {
                        setD(page, 0);
                    } else if (radioButtons[1].isChecked()) {
                        setD(wsypage, 1);
                    } else if (radioButtons[2].isChecked()) {
                        setD(ysypage, 2);
                    } else if (radioButtons[3].isChecked()) {
                        setD(ygqpage, 3);
                    }
                }
            }).start();
        }
    }

    /**
     * Runs on the worker thread: fetches page mpage of tab mposition, stores it in that tab's
     * list, then hands display work to the UI thread.
     */
    private void setD(final int mpage, final int mposition) {
        // Pages hold 10 items; the scroll target below uses the same step.
        final CardPack cardPacket = IpUtil.getCardPacket(mpage, 10, YID, mposition);
        if (cardPacket != null) {
            // Page 1 replaces the tab's list outright; a null item list keeps the old list and
            // only shows the no-data toast.
            if (mpage == 1) {
                if (cardPacket.cardPackets != null) {
                    if (mposition == 0) {
                        lists = cardPacket.cardPackets;
                    } else if (mposition == 1) {
                        wsylists = cardPacket.cardPackets;
                    } else if (mposition == 2) {
                        ysylists = cardPacket.cardPackets;
                    } else if (mposition == 3) {
                        ygqlists = cardPacket.cardPackets;
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CardPacketActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                if (cardPacket.cardPackets != null) {
                    if (mposition == 0) {
                        // Copies the current list before appending, so the list object assigned
                        // earlier is never changed from this thread.
                        lists = new ArrayList<CardPacket>(lists);
                        lists.addAll(cardPacket.cardPackets);
                    } else if (mposition == 1) {
                        wsylists = new ArrayList<CardPacket>(wsylists);
                        wsylists.addAll(cardPacket.cardPackets);
                    } else if (mposition == 2) {
                        ysylists = new ArrayList<CardPacket>(ysylists);
                        ysylists.addAll(cardPacket.cardPackets);
                    } else if (mposition == 3) {
                        ygqlists = new ArrayList<CardPacket>(ygqlists);
                        ygqlists.addAll(cardPacket.cardPackets);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CardPacketActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingStop();
                // Example: a pull-up on Unused moves wsypage from 2 to 3; if page 3 comes back
                // empty, wsypage returns to 2, so the next pull-up asks for page 3 again.
                if (mpage > 1 && (cardPacket == null || cardPacket.cardPackets == null || cardPacket.cardPackets.isEmpty())) {
                    rollBackPage(mpage, mposition);
                }
                if (cardPacket != null) {
                    // The label of the tab that was loaded gets the server's TotalRecordCount,
                    // which can differ from the count getNum set.
                    radioButtons[mposition].setText(String.format(strings[mposition], cardPacket.TotalRecordCount));
                } else {
                    showToast(R.string.nodata);
                }
                List<CardPacket> mlists = null;
                if (position == 0) {
                    mlists = lists;
                } else if (position == 1) {
                    mlists = wsylists;
                } else if (position == 2) {
                    mlists = ysylists;
                } else if (position == 3) {
                    mlists = ygqlists;
                }
                // A non-empty list gets a fresh adapter; an empty one clears the current adapter
                // and shows the no-information toast.
                if (mlists != null && mlists.size() > 0) {
                    adapter = new CardPacketAdapter(CardPacketActivity.this, 0, mlists);
                    listView.setAdapter(adapter);
                } else {
                    adapter.clear();
                    if (mlists == null || mlists.size() == 0) {
                        showToast("暂无信息");
                    }
                }
                // Scrolls to the first item of the page just loaded: with mpage 3 and 25 items it
                // selects index 20; with only 18 items it selects the last one, 17.
                if ((mpage - 1) * 10 < adapter.getCount()) {
                    try {
                        listView.setSelection((mpage - 1) * 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    listView.setSelection(adapter.getCount() - 1);
                }
                // Turns pulling on from here onward and ends any refresh indicator still shown
                // from the pull that started this load.
                pulltolist.setMode(PullToRefreshBase.Mode.BOTH);
                pulltolist.onRefreshComplete();
            }
        });
    }

    private void rollBackPage(int mpage, int mposition) {
        // A counter is decremented only while it still equals the page that was requested, so a
        // reset to 1 made during the load is not undone.
        if (mposition == 0 && page == mpage) {
            page--;
        } else if (mposition == 1 && wsypage == mpage) {
            wsypage--;
        } else if (mposition == 2 && ysypage == mpage) {
            ysypage--;
        } else if (mposition == 3 && ygqpage == mpage) {
            ygqpage--;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent refreshes only the tab counts, not the loaded lists.
        getNum();
    }
}
