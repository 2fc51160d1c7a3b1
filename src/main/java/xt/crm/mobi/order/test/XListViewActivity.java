/*
 * Demo screen for XListView pull-to-refresh and load-more, showing generated strings through an
 * ArrayAdapter. Each listener callback posts a Runnable to a main-thread Handler with a 2000 ms
 * delay. The Runnable rebuilds or extends items, then calls onLoad to stop the header and footer
 * indicators. Refresh restarts the numbering from a static counter, and load-more appends the next
 * 20 numbers.
 */
package xt.crm.mobi.order.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import xt.crm.mobi.order.R;
import xt.crm.mobi.order.extview.XListView;

/**
 * @Type XListViewActivity
 * @Desc 使用XListView
 */

public class XListViewActivity extends Activity implements XListView.IXListViewListener {

    private XListView mListView;
    private ArrayAdapter<String> mAdapter;
    private ArrayList<String> items = new ArrayList<String>();
    
    private Handler mHandler;
    /**
     * Last number used in an item label; geneItems advances it.
     */
    private int start = 0;
    /**
     * Static, so the refresh count is shared by all instances and survives the activity being
     * recreated in the same process.
     */
    private static int refreshCnt = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Items are generated before the adapter is built, so the first 20 show at once.
        geneItems();
        mListView = (XListView) findViewById(R.id.xListView);
        //开启pull load
        mListView.setPullLoadEnable(true);
        mAdapter = new ArrayAdapter<String>(this, R.layout.list_item, items);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        
        // 必须要开一个主UI线程的hanlder
        // onLoadMore和onRefresh可以异步调用
        mHandler = new Handler();
    }
    
    
    /**
     *@Description 测试加入一些item 
     */
    private void geneItems() {
        for (int i = 0; i != 20; ++i) {
            // The pre-increment makes the labels 1 to 20 on the first load when start is 0, then
            // 21 to 40 after one load-more.
            items.add("refresh cnt " + (++start));
        }
    }

    /**
     *@Description 加载完成后，停止刷新
     */
    private void onLoad() {
        // Both are stopped whichever action finished, so one helper serves both callbacks.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: the first refresh sets start to 1, so the cleared list is labelled 2
                // through 21.
                start = ++refreshCnt;
                items.clear();
                geneItems();
                // 刷新后，又重新创建MAdapter
                mAdapter = new ArrayAdapter<String>(XListViewActivity.this, R.layout.list_item, items);
                mListView.setAdapter(mAdapter);
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                geneItems();
                // items is the backing list of this adapter, so a notify is enough here, whereas
                // refresh sets a new adapter.
                mAdapter.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
    }
    
}
