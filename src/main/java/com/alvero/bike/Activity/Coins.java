/*
 * Hosts three coin screens as tabs, each running its own activity: DailyCoin, GetCoin and UseCoin,
 * in that index order. Each tab gets a custom text-only indicator. The back layout simply triggers
 * onBackPressed.
 */
package com.alvero.bike.Activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alvero.bike.R;

public class Coins extends TabActivity {
    /**
     * Reassigned on every addTab, so after onCreate it holds this activity's TabHost.
     */
    public TabHost tabHost;
    public RelativeLayout back;
    TabWidget tabs;
    Context context;
    TextView exporttext;
    RelativeLayout target;
    ImageView imageView14;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coins);
        tabs = (TabWidget) findViewById(android.R.id.tabs);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Must follow setContentView, because getTabHost looks up the TabHost inside
        // activity_coins.
        setTabs();


    }


    private void setTabs()

    {
        addTab("Daily Coins", DailyCoin.class);
        addTab("Earn Coins", GetCoin.class);
        addTab("Use Coins", UseCoin.class);
    }


    private void addTab(String labelId, Class<?> c)

    {
        tabHost = getTabHost();
        Intent intent = new Intent(this, c);
        // Each tab's activity receives this class's fully qualified name under "header".
        intent.putExtra("header", this.getClass().getName());
        // The tag is "tab" plus the label, for example "tabDaily Coins", so labels must differ to
        // keep tags unique.
        TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator_bgl, getTabWidget(), false);
        TextView title = (TextView) tabIndicator.findViewById(R.id.tab_title);
        title.setText(labelId);
        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        tabHost.addTab(spec);
    }
}
