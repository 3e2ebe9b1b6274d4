/*
 * Hosts QuemCurtiuFragment under the toolbar, adding it only on first creation so a recreated
 * activity keeps the restored fragment, and finishes on both Up and Back.
 */
package br.lanvevo.livecom.activity;

import android.os.Bundle;

import br.lanvevo.livecom.fragment.QuemCurtiuFragment;
import br.lanvevo.livecom.lib.R;

public class QuemCurtiuActivity extends LivecomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quem_curtiu);
		
		setupToolbar();

		if (savedInstanceState == null) {
			QuemCurtiuFragment f = new QuemCurtiuFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.fragQuemCurtiu, f,"quemCurtiuFrag").commit();
		}
	}
	
	@Override
	protected void onActionBarHomePressed() {
		super.onActionBarHomePressed();
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
