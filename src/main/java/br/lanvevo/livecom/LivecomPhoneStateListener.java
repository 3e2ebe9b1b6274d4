package br.lanvevo.livecom;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import br.lanvevo.utils.LogUtil;

public class LivecomPhoneStateListener extends PhoneStateListener {
	public int gsmSignalStrengths = 0;
	public String forcaDeSinal = "";
	
	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		// GSM strength is in asu, 0 to 31 (99 = unknown), so 31 is rated strong.
		this.gsmSignalStrengths = signalStrength.getGsmSignalStrength();

		LogUtil.log(  "GSM Signal="+gsmSignalStrengths+" asu");

		// sinal 31 ( muito forte), 99 = desconhecido
		if(gsmSignalStrengths > 30 && gsmSignalStrengths != 99){
			forcaDeSinal = "Sinal Forte";
		}
		// sinal entre 21 e 30(média)
		else if(gsmSignalStrengths > 20 && gsmSignalStrengths <= 30){
			forcaDeSinal = "Sinal M\u00e9dia";
		}
		// sinal igual e menor que 20 ou desconhecido (fraco)
		else if(gsmSignalStrengths <= 20 || gsmSignalStrengths == 99){
			forcaDeSinal = "Sinal Fraco";
		}

		LogUtil.log("GSM forcaDeSinal="+forcaDeSinal);
	}

}
