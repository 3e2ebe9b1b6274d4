/*
 * Shows report pins on a Google Map and lets a user with a known location start a new report. Pins
 * load only after getMapAsync has set map. The presenter then calls back showItens, which gives
 * every pin to a ClusterManager. The location comes from the last known fix or from a Play
 * Services listener, and it controls both the report button and the camera. A report click goes
 * through presenter.loadCity to returnCity, which opens ReportActivity, and onActivityResult
 * updates like counts or reloads the pins.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity
import br.com.lanvevo.adamainternational.common.view.fragments.BaseFragment
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.map.model.MapInteractor
import br.com.lanvevo.adamainternational.features.map.model.Resistencia
import br.com.lanvevo.adamainternational.features.map.presenter.MapPresenter
import br.lanvevo.gps.GPSUtils
import br.lanvevo.utils.GooglePlayServicesHelper
import br.lanvevo.utils.LogUtil
import br.lanvevo.utils.NetworkUtils
import br.lanvevo.utils.PermissionUtils
import br.lanvevo.utils.StringUtils

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

import kotlinx.android.synthetic.main.fragment_map.*
import org.jetbrains.anko.intentFor

class MyMapFragment : BaseFragment(), MapPresenter.MapViewCallback {

	/**
	 * Created on first use. The fragment is passed as both the view callback and a further
	 * argument.
	 */
	private val presenter: MapPresenter by lazy { MapPresenter(this, context, MapInteractor(), this) }
	private val googlePlayServicesHelper: GooglePlayServicesHelper by lazy { GooglePlayServicesHelper(activity, true) }
	var map: GoogleMap? = null
	var loaded: Boolean = false
	private var location: Location? = null

	/**
	 * Takes a single fix: it stops the helper on the first update, stores the location, and then
	 * refreshes the button and the camera.
	 */
	private val myLocationListener: LocationListener = object : LocationListener {
		override fun onLocationChanged(myLoc: Location) {
			googlePlayServicesHelper.stop()
			location = myLoc
			showReportButton()
			moveToMyLocation()
		}

		override fun onStatusChanged(s: String, i: Int, bundle: Bundle) {

		}

		override fun onProviderEnabled(s: String) {
		}

		override fun onProviderDisabled(s: String) {
		}
	}

	override val title: Int = R.string.adama_map
	override val tabImageSelected: Int = R.drawable.map_on
	override val tabImageUnselected: Int = R.drawable.map_off
	override val blocked: Int = R.drawable.map_alpha50

	/**
	 * Lazy, so it keeps whatever map is at first access. That access should come after getMapAsync
	 * has set map, or the manager is built with null.
	 */
	private val mClusterManager by lazy { ClusterManager<MyMapFragment.MyMapClusterItem>(context, map) }

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_map, container, false)
	}

	/**
	 * Stops location updates before the view and its listener target are torn down.
	 */
	override fun onDestroyView() {
		googlePlayServicesHelper.stop()
		super.onDestroyView()
	}

	override fun onResume() {
		super.onResume()
		// Uses the location known so far; with none, the camera falls back to the default point in
		// moveToMyLocation.
		showReportButton()
		moveToMyLocation()
		if (location == null) {
			// These are static fields on GooglePlayServicesHelper, so they change behaviour for
			// every helper instance, not just this one.
			GooglePlayServicesHelper.LOCATION_GPS_INTERVAL_MILLIS = 0
			GooglePlayServicesHelper.LOG_ON = true
		}
		// The not-logged-in overlay is shown or hidden again on each resume, so it tracks logins
		// made elsewhere.
		if (UserService.hasUserLogged()) {
			layoutNotLoginMap.visibility = View.GONE
		} else {
			layoutNotLoginMap.visibility = View.VISIBLE
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val mapFrag = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
		// map stays null until this callback runs, so showReportButton and moveToMyLocation do
		// nothing before then.
		mapFrag.getMapAsync { googleMap ->
			googleMap.uiSettings.isMapToolbarEnabled = false
			this.map = googleMap
			showReportButton()
			presenter.loadAllPin()
		}
		btnReport.setOnClickListener { onClickReport() }
	}

	fun reloadData() {
		presenter.loadAllPin()
	}

	/**
	 * All four checks must pass. For example, with permission granted and GPS on but no fix yet,
	 * the button stays hidden.
	 */
	fun showReportButton() {
		if (PermissionUtils.isGpsPermissionOk(context) && GPSUtils.testGPS(context)
			&& location != null && map != null) {
			lnReportar.visibility = View.VISIBLE
		} else {
			lnReportar.visibility = View.GONE
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Runs whatever the grant result, so a denial also re-checks permission and refreshes the
		// button.
		reloadFragment()
	}

	private fun onClickReport() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			toast(R.string.error_network)
			return
		}
		// With no fix the click does nothing; otherwise the presenter resolves the city and
		// answers through returnCity.
		location?.let { presenter.loadCity(it) }
	}

	/**
	 * Can run many times. Each call sets the renderer and listeners again and replaces all items.
	 */
	override fun showItens(itens: List<Resistencia>) {
		map?.let {
			mClusterManager.renderer = MyMapRender(context!!, it, this.mClusterManager)
		}
		// The map passes marker and info-window clicks to the cluster manager, which routes them
		// to the item listeners below.
		map?.setOnMarkerClickListener(mClusterManager)
		map?.setOnInfoWindowClickListener(mClusterManager)

		this.mClusterManager.setOnClusterItemInfoWindowClickListener {myMapClusterItem ->
			startActivityForResult(activity?.intentFor<ComentarioActivity>("resistencia_key" to myMapClusterItem.res),
				REQUEST_CODE_DETAIL)
		}
		this.mClusterManager.setOnClusterItemClickListener { myMapClusterItem ->
			map?.setInfoWindowAdapter(object : CustomInfoViewAdapter(myMapClusterItem.res, context) {})
			false
		}

		// Clearing first makes a reload replace the old pins instead of adding duplicates.
		mClusterManager.clearItems()
		itens.forEach {
			mClusterManager.addItem(MyMapClusterItem(it))
		}
		// Kept for onActivityResult. Because it is lateinit, reading it before the first showItens
		// throws.
		mItens = itens
		mClusterManager.cluster()
	}

	/**
	 * The position comes from the report's coordinates. The null title and snippet leave the info
	 * window content to CustomInfoViewAdapter.
	 */
	class MyMapClusterItem(val res: Resistencia) : ClusterItem {

		override fun getPosition(): LatLng {
			return LatLng(res.latitude, res.longitude)
		}

		override fun getTitle(): String? = null

		override fun getSnippet(): String? = null
	}

	class MyMapRender(context: Context, map: GoogleMap, clusterManager: ClusterManager<MyMapClusterItem>) :
		DefaultClusterRenderer<MyMapClusterItem>(context, map, clusterManager) {

		/**
		 * Always false, so every item is drawn as its own marker at any zoom level.
		 */
		override fun shouldRenderAsCluster(cluster: Cluster<MyMapClusterItem>?): Boolean {
			return false
		}

		override fun onBeforeClusterItemRendered(item: MyMapClusterItem?, markerOptions: MarkerOptions?) {
			item?.run {
				// res.image is used as a drawable resource id for the marker icon.
				val bitmap: BitmapDescriptor = BitmapDescriptorFactory.fromResource(res.image)
				markerOptions?.icon(bitmap)
			}
		}

	}

	/**
	 * The permission is checked first, then the GPS state; a last known location is read only when
	 * both are fine.
	 */
	fun setupGPS() {
		val permissionAndroidMarshmallowOk = PermissionUtils.isGpsPermissionOk(activity)
		if (permissionAndroidMarshmallowOk) {
			// chamamos o teste do GPS se estiver ligado prosseguimos normalmente, se nao alertamos a ativação
			val gpsOn = GPSUtils.testGPS(context)
			if (!gpsOn) {
				val alertDialogBuilder = AlertDialog.Builder(activity)
				alertDialogBuilder.setTitle(R.string.gps_dialog_title)
					.setMessage(R.string.gps_dialog_msg)
					.setCancelable(true) //Caso o usuario clique no botao configuracoes...
					.setPositiveButton(R.string.gps_dialog_ok) { _, _ ->
						//intent para chamar a tela de configuracoes/acesso ao GPS do dispositivo
						val callGPSSettingIntent = GPSUtils.getIntentGpsSettings()
						// 212 is not one of the codes handled in onActivityResult, so coming back
						// from settings triggers nothing here.
						startActivityForResult(callGPSSettingIntent, 212)
					}
					.setNegativeButton(R.string.cancelar) { _, _ ->
						//botao cancelar
					}
				val alert = alertDialogBuilder.create()
				alert.show()
			} else {
				location = GPSUtils.getLastKnownLocation(context)
			}
		} else {
			// Requests storage, camera and both location permissions together under request code
			// 0; the result arrives in onRequestPermissionsResult.
			PermissionUtils.validate(this, 0, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
			LogUtil.logError("gps", "App sem permissões de GPS")
		}
	}

	fun moveToMyLocation() {
		val lat = location?.latitude
		val lon = location?.longitude
		val latBR = -23.533773
		val lonBR = -46.633308

		val latARG = -34.603722
		val lonARG = -58.381592
		// With no fix, the point is chosen by AppConfig.isBra(). For example, with location null
		// and isBra() true, the camera goes to (latBR, lonBR) at zoom 5. Latitude and longitude
		// are either both present or both null.
		val cameraPositionBuilder = CameraUpdateFactory.newLatLngZoom(
			LatLng(lat ?: if(AppConfig.isBra()) latBR else latARG, lon ?: if(AppConfig.isBra()) lonBR else lonARG), 5f)
		map?.animateCamera(cameraPositionBuilder)
	}

	override fun reloadFragment() {
		super.reloadFragment()
		// Either coarse or fine location permission is enough.
		var ok = ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
		ok = ok || ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
		// Tries the cached fix first, and only if that is null starts Play Services, whose
		// listener later fills location.
		if (location == null && ok) {
			location = GPSUtils.getLastKnownLocation(context)
			if(location == null) {
				// tenta capturar a localizacao via Google Play Services
				googlePlayServicesHelper.start(myLocationListener)
			}
		}
		showReportButton()
		moveToMyLocation()
	}

	override fun error(idString: Int) {
		// The toast is shown only for a non-empty message.
		if (StringUtils.isNotEmpty(getString(idString))) {
			toast(idString)
		}
	}

	override fun returnCity(city: String) {
		minhaCidade = city
		val intent = Intent(activity, ReportActivity::class.java)
		intent.putExtra("cidadeEstado", minhaCidade)
		// Only reached from onClickReport, which requires a non-null location.
		intent.putExtra("location", location)
		startActivityForResult(intent, REPORT_PRAGA)
	}

	lateinit var mItens: List<Resistencia>

	private val REQUEST_CODE_DETAIL = 354
	private val REQUEST_CODE_ITEM = 789
	private val REPORT_PRAGA = 842

	var minhaCidade = ""

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Results with no data are ignored for every request code.
		if (data != null) {
			if (requestCode == REQUEST_CODE_DETAIL) {
				val resistencia = data.getSerializableExtra("resistencia_key") as Resistencia?
				val vo = mItens.firstOrNull { it.id == resistencia?.id }
				if (vo != null) {
					vo.like = resistencia?.like ?: 0
					vo.dislike = resistencia?.dislike ?: 0
					vo.tipoLikeUsuario = resistencia?.tipoLikeUsuario ?: 0
				}
			} else if (requestCode == REPORT_PRAGA) {
				val culturaReported = data.getIntExtra("cultura_report", -1)
				// -1 is the default used when no culture extra was returned. Clearing filtroMapa
				// makes the reload show all pins.
				if (culturaReported != -1) {
					(activity as MainActivity).invalidateOptionsMenu()
					AdamaApplication.instance.filtroMapa = null
					reloadData()
					presenter.loadAllPin()
					alert(R.string.msg_report_ok)
				}
			}
		}
	}
}
