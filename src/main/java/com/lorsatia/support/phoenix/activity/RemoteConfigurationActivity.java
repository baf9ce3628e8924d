/*
 * Shows the config manager's remote and override values as one vertical list: buildConfigEntries
 * flattens both maps into ConfigEntry rows, which ConfigAdapter displays in a RecyclerView.
 */
package com.lorsatia.support.phoenix.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lorsatia.support.phoenix.PhoenixApp;
import com.lorsatia.support.phoenix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ActionBarHelper;
import unnamed.ConfigAdapter;
import unnamed.ConfigEntry;
import unnamed.ThemedBaseActivity;

public class RemoteConfigurationActivity extends ThemedBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_remote_configuration);

        ActionBarHelper actionBar = getSupportActionBar();
        // May be null; the title is set only when an action bar exists.
        if(actionBar != null)
        {
            actionBar.setTitle(R.string.remote_config_title);
        }

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        ConfigAdapter adapter = new ConfigAdapter(this, buildConfigEntries());
        
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The entries are built once in onCreate, so the list shows the values as they were when
        // the screen opened.
        recyclerView.setAdapter(adapter);
    }

    private List<ConfigEntry> buildConfigEntries()
    {
        List<ConfigEntry> configEntries = new ArrayList<>();

        final Map<String, String> remoteConfigs = PhoenixApp.getInstance().getConfigManager().getRemoteConfigs();
        final Map<String, String> overrideConfigs = PhoenixApp.getInstance().getConfigManager().getOverrideConfigs();

        // Either map may be null and is then skipped. Remote entries come first and overrides
        // follow without merging, so a key in both maps appears twice, remote value above override
        // value. Order within each map follows its keySet iteration.
        if(remoteConfigs != null)
        {
            for(String key : remoteConfigs.keySet())
            {
                configEntries.add(new ConfigEntry(key, remoteConfigs.get(key)));
            }
        }

        if(overrideConfigs != null)
        {
            for(String key : overrideConfigs.keySet())
            {
                configEntries.add(new ConfigEntry(key, overrideConfigs.get(key)));
            }
        }

        return configEntries;
    }
}
