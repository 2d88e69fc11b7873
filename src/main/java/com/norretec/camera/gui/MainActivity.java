/*
 * Shows the entries from FunctionModel.getFunctionList in a list, drawing each row with the
 * entry's icon and name. A click starts the Intent of the entry at that position. The adapter and
 * the click handler both read the same mFunctions list, so a position means the same entry in
 * both.
 */
package com.norretec.camera.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norretec.camera.R;
import com.norretec.camera.function.FunctionModel;

import java.util.List;

/**
 * The start: lists the function menu (icon and name each) and starts the chosen entry's Intent.
 */
public class MainActivity extends Activity {
    private List<FunctionModel> mFunctions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFunctions = FunctionModel.getFunctionList(this);
        ListView list = findViewById(R.id.lv_functions);
        list.setAdapter(new ArrayAdapter<FunctionModel>(this, R.layout.item_function, mFunctions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView passes one, and inflates the row layout
                // only for new rows.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_function, parent, false);
                FunctionModel function = getItem(position);
                ((ImageView) view.findViewById(R.id.iv_function_icon)).setImageResource(function.getIcon());
                ((TextView) view.findViewById(R.id.tv_function_name)).setText(function.getName());
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes mFunctions directly. This works because the adapter
                // was built over that same list.
                startActivity(mFunctions.get(position).getIntent());
            }
        });
    }
}
