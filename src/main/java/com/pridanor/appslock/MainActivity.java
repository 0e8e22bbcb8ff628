/*
 * Builds the main screen: a drawer list whose rows draw their icons through
 * Constants.fetchResources, so an applied theme can restyle them, and whose taps change what the
 * content frame shows. The first two entries each replace the frame with a new fragment, and any
 * other position opens the settings dialog instead. The vault appears by itself only on a fresh
 * start.
 */
package com.pridanor.appslock;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridanor.appslock.fragments.ObjectDrawerItem;
import com.pridanor.appslock.fragments.ThemeFragment;
import com.pridanor.appslock.fragments.VaultFragment;
import com.pridanor.appslock.ui.CustomDialogClass;

/* The launcher: a drawer of Vault, Themes and Settings beside the content frame. */
public class MainActivity extends Activity {

	private ObjectDrawerItem[] drawerItems = {
			new ObjectDrawerItem("ic_vault", "Vault"),
			new ObjectDrawerItem("ic_themes", "Themes"),
			new ObjectDrawerItem("ic_settings", "Settings") };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ListView drawer = (ListView) findViewById(R.id.left_drawer);
		// Resource id 0 is passed because getView builds its own TextView rows instead of
		// inflating one.
		drawer.setAdapter(new ArrayAdapter<ObjectDrawerItem>(this, 0, drawerItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused, and everything on it is set again below.
				TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
				ObjectDrawerItem item = getItem(position);
				row.setText(item.name);
				row.setTextColor(Color.BLACK);
				row.setPadding(12, 24, 12, 24);
				row.setCompoundDrawablePadding(8);
				row.setCompoundDrawablesWithIntrinsicBounds(Constants.fetchResources(getContext(), item.icon), null, null, null);
				return row;
			}
		});
		drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		// After recreation the fragment manager restores the shown fragment itself, so selecting
		// again would swap a restored Themes page back to the vault.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}

	private void selectItem(int position) {
		switch (position) {
		case 0:
			showFragment(new VaultFragment());
			break;
		case 1:
			showFragment(new ThemeFragment());
			break;
		// Position 2, Settings, lands here, as would any other position.
		default:
			new CustomDialogClass(this).show();
			break;
		}
	}

	private void showFragment(Fragment fragment) {
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}
}
