/*
 * Builds a single-choice list in code from the "info" strings, pre-ticks the entry equal to
 * "name", and closes on the first tap.
 */
package com.daltatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 选择列表: returns result 2 for "sens" or 1 for "stream", with the picked index as "result".
 */
public class ViewOfSettingSelect extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle=getIntent().getExtras();
        // "info" must be present here, and "function" must be present when a row is tapped; a
        // missing "name" only leaves nothing ticked.
        String[] info=bundle.getStringArray("info");
        ListView listView=new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, info));
        for(int i=0;i<info.length;i++){
            // In single-choice mode each setItemChecked clears the previous tick, so when several
            // entries equal name, the last one stays ticked.
            if(info[i].equals(bundle.getString("name"))){
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.putExtra("result", position);
                // Any function other than "sens" gives code 1. For example, function "sens" with
                // the third row tapped returns code 2 with result 2.
                setResult(bundle.getString("function").equals("sens")?2:1, intent);
                finish();
            }
        });
        setContentView(listView);
    }
}
