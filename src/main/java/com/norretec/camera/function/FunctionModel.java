/*
 * Holds one entry of a menu of app functions: an icon resource, an id, a display name and the
 * Intent that opens it, each set and read through plain accessors. The static factory builds the
 * fixed list of entries. Every entry targets SecondaryActivity, so the string stored under the
 * "fragment" extra is the only thing that tells the entries' intents apart.
 */
package com.norretec.camera.function;

import android.content.Context;
import android.content.Intent;

import com.norretec.camera.R;
import com.norretec.camera.VMSApplication;
import com.norretec.camera.gui.SecondaryActivity;

import java.util.ArrayList;
import java.util.List;

public class FunctionModel {

    private int icon;
    private String id;
    private String name;
    private Intent mIntent;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent intent) {
        this.mIntent = intent;
    }

    /**
     * Returns a new list of three entries in the order preview, upgrade, settings, so position 0
     * is always preview. Display names are read through the application context rather than the
     * context argument, which only serves as the source for each Intent's component. The id field
     * is never set here, so getId returns null for these entries.
     */
    public static List<FunctionModel> getFunctionList(Context context) {
        List<FunctionModel> list = new ArrayList<FunctionModel>();

        FunctionModel mFunctionModelPreview = new FunctionModel();
        mFunctionModelPreview.setName(VMSApplication.getAppContext().getString(R.string.preview));
        mFunctionModelPreview.setIcon(R.drawable.camera);
        Intent previewIntent = new Intent(context, SecondaryActivity.class);
        // The value "preview" is what distinguishes this Intent from the other two, which carry
        // "upgrade" and "settings" under the same key.
        previewIntent.putExtra("fragment", "preview");
        mFunctionModelPreview.setIntent(previewIntent);
        list.add(mFunctionModelPreview);

        FunctionModel mFunctionModelUpgrade = new FunctionModel();
        mFunctionModelUpgrade.setName(VMSApplication.getAppContext().getString(R.string.upgrade));
        mFunctionModelUpgrade.setIcon(R.drawable.update);
        Intent upgradeIntent = new Intent(context, SecondaryActivity.class);
        upgradeIntent.putExtra("fragment", "upgrade");
        mFunctionModelUpgrade.setIntent(upgradeIntent);
        list.add(mFunctionModelUpgrade);

        FunctionModel mFunctionModelSettings = new FunctionModel();
        mFunctionModelSettings.setName(VMSApplication.getAppContext().getString(R.string.settings));
        mFunctionModelSettings.setIcon(R.drawable.setting);
        Intent settingsIntent = new Intent(context, SecondaryActivity.class);
        settingsIntent.putExtra("fragment", "settings");
        mFunctionModelSettings.setIntent(settingsIntent);
        list.add(mFunctionModelSettings);

        return list;
    }
}
