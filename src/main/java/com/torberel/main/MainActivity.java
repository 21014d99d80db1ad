/*
 * Launcher screen: two buttons start the address map and the rent map for a result, and
 * onActivityResult prints whatever extras come back into the result view, one "key: value" line
 * each. Both buttons use request code 0, so a reply can only be told apart by its keys.
 */
package com.torberel.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.TreeSet;

/**
 * Launcher: opens the address map and the rent map for a result and shows what each returns.
 */
public class MainActivity extends Activity {
	/**
	 * Result codes the map screens set. onActivityResult never reads resultCode, so any reply that
	 * carries extras is printed.
	 */
	public static final int ADDR_MAP_BACK_CODE = 2;
	public static final int HZ_MAP_BACK_CODE = 3;
	public static final int PRIC_MAP_BACK_CODE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.addrMapBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, AddrMapsActivity.class);
				intent.putExtra("req", "addr");
				intent.putExtra("cus", "");
				startActivityForResult(intent, 0);
			}
		});
		findViewById(R.id.pricMapBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(MainActivity.this, PricMapsActivity.class), 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TextView result = (TextView) findViewById(R.id.result);
		// A screen that finishes without data, as the home button does, leaves the no_result text.
		if (data == null || data.getExtras() == null) {
			result.setText(R.string.no_result);
			return;
		}
		// req and bv (ADDR_MAP_BACK_CODE), hzbh (HZ_MAP_BACK_CODE), xqbh and fjgs (PRIC_MAP_BACK_CODE)
		Bundle extras = data.getExtras();
		StringBuilder text = new StringBuilder();
		// Keys are sorted, so an address reply holding bv and req always prints bv first.
		for (String key : new TreeSet<String>(extras.keySet())) {
			text.append(key).append(": ").append(extras.get(key)).append('\n');
		}
		// trim drops the newline after the last line.
		result.setText(text.toString().trim());
	}
}
