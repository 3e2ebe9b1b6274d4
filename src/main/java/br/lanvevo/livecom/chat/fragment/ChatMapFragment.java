/*
 * Lets the user send their current location from a Google map back to the calling activity. The
 * map arrives later through onMapReady. That callback enables the my-location layer and a listener
 * that recenters the camera and shows the fix accuracy. The send button returns the latest fix as
 * the "location" extra with RESULT_OK and closes the activity.
 */
package br.lanvevo.livecom.chat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.lanvevo.livecom.fragment.LivecomFragment;
import br.lanvevo.livecom.lib.R;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

public class ChatMapFragment extends LivecomFragment implements OnMapReadyCallback{
	private TextView tNumMetros;
	private GoogleMap map;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_map, container, false);

		LinearLayout btnEnviarLocalizacao = (LinearLayout) view.findViewById(R.id.btnEnviarLocalizacao);
		btnEnviarLocalizacao.setOnClickListener(onClickSendLocation());

		tNumMetros = (TextView) view.findViewById(R.id.tNumMetros);

		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		// The map is delivered later to onMapReady; until then map is null and the send button
		// does nothing.
		mapFragment.getMapAsync(this);

		return view;
	}

	private View.OnClickListener onClickSendLocation() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Location myLocation = map != null ? map.getMyLocation() : null;
				// With no location fix the tap is ignored and the activity stays open.
				if (myLocation!=null){
					Intent intent = new Intent();
					intent.putExtra("location", myLocation);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
			}
		};
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		
		// Verifica se o mapa não é nulo
		if (map != null){
			// Define localização inicial do mapa
			map.setMyLocationEnabled(true);
			// Each new fix from this listener recenters the camera, so the view follows the user.
			map.setOnMyLocationChangeListener(onLocationChangedMapa());
			
			Location lc = map.getMyLocation();
			// The first fix may not exist yet. In that case the camera stays put until the
			// listener receives a location.
			if (lc!=null){
				LatLng latLng = new LatLng(lc.getLatitude(), lc.getLongitude());
				// Zoom level 17 is used both here and on each location change, so the view scale
				// stays the same.
				CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 17);
				map.moveCamera(cu);
			}
			
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
	}
	
	private GoogleMap.OnMyLocationChangeListener onLocationChangedMapa() {
		return new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				if (location != null){
					// Accuracy is rounded to whole meters and prefixed with a space; for example,
					// 12.6 shows as " 13".
					tNumMetros.setText(" " + String.valueOf(Math.round(location.getAccuracy())));
					LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 17);
					map.animateCamera(cu);
				}
			}
		};
	}
}
