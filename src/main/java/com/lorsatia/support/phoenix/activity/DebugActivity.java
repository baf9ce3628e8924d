/*
 * Debug menu screen. Each public handler takes the clicked View, which is the form Android needs
 * for click methods named in a layout. A handler either crashes the app on purpose, broadcasts a
 * usage-generation command, or opens another screen: one of the two data-generation forms, the
 * system date settings, or the remote configuration list. The remote configuration entry is shown
 * only when the app reports itself as debuggable.
 */
package com.lorsatia.support.phoenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.lorsatia.support.phoenix.PhoenixApp;
import com.lorsatia.support.phoenix.R;

public class DebugActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("DEBUG");
        setContentView(R.layout.debug);

        // Non-debuggable builds leave this entry with whatever visibility the layout gives it.
        if(PhoenixApp.getInstance().isDebuggable())
        {
            findViewById(R.id.show_remote_config).setVisibility(View.VISIBLE);
        }
    }

    public void onCrashTheApp(View view)
    {
        // Thrown on the main thread and not caught here, so it ends the process like any unhandled
        // crash unless an uncaught-exception handler intervenes.
        throw new RuntimeException("User initiated crash");
    }

    public void onGenerateUsage(View view)
    {
        // The action is prefixed with the application id and the broadcast is limited to this
        // package; command 22 with sub task 5 is sent with the secure code extra.
        Intent debugCommandIntent = new Intent(PhoenixApp.getInstance().getApplicationId() + ".DEBUG_COMMANDS");
        debugCommandIntent.setPackage(getPackageName());
        debugCommandIntent.putExtra("secure_code", "<SECURE_CODE>");
        debugCommandIntent.putExtra("debug_cmd_id", 22);
        debugCommandIntent.putExtra("sub_task_id", 5);
        sendBroadcast(debugCommandIntent);
    }

    public void onGoToDataGeneration(View view)
    {
        startActivity(new Intent(this, DebugDataGenerationActivity.class));
    }

    public void onGoToAutomationDataGeneration(View view)
    {
        startActivity(new Intent(this, DebugAutomationDataGenerationActivity.class));
    }

    public void onGoToDateSettings(View view)
    {
        Intent dateSettings = new Intent(Settings.ACTION_DATE_SETTINGS);
        startActivity(dateSettings);
    }



    public void onShowRemoteConfig(View view)
    {
        startActivity(new Intent(this, RemoteConfigurationActivity.class));
    }
}
