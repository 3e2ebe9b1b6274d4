/*
 * Activates a trial by sending an activation code to a remote endpoint, checking the parsed reply
 * and keeping it in preferences under the "ativacao" key, where getTrial reads it back. Activation
 * needs a network connection; without one nothing is requested and null is returned.
 */
package br.lanvevo.livecom.domain.service;

import android.content.Context;

import br.lanvevo.exception.DomainException;
import br.lanvevo.http.HttpHelper;
import br.lanvevo.livecom.domain.Trial;
import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.NetworkUtils;
import br.lanvevo.utils.Pref;
import br.lanvevo.utils.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;

public class TrialService {

	private static final String TAG = TrialService.class.getSimpleName();

	public static Trial getTrial(){
		Trial trial = (Trial) Pref.getJson("ativacao", Trial.class);
		return trial;
	}

	public static Trial ativarVersaoTrial(Context context, String ativacao) throws IOException, DomainException {
		Trial trial=null;

		if (NetworkUtils.isNetworkAvailable(context)) {
			HttpHelper httpHelper = new HttpHelper();
			httpHelper.setAddDefaultHttpParams(false);
			// Setting: the system property livecom.trialUrl points the activation at another server.
			String url = System.getProperty("livecom.trialUrl", "https://livecom.example/rest/v1/empresa/trial")+"?codigo="+URLEncoder.encode(String.valueOf(ativacao), "UTF-8");
			httpHelper.doGet(url);

			// Recebe o json
			String json = httpHelper.getString();

			// An empty reply counts as a wrong activation address and is rejected before any
			// parsing is tried.
			if(StringUtils.isEmpty(json)){
				throw new DomainException("URL de Ativação de site incorreto!");
			}


			// Transforma o json em objeto
			trial = (Trial) JSONUtils.fromJSON(json, Trial.class);

			// A reply that parses but reports failure passes the server's own message on in the
			// exception.
			boolean ok = trial.isOk();
			if(!ok){
				Trial erro = trial;
				throw new DomainException(erro.getMessage());
			}

			boolean validateUrl = trial.validateUrl();
			if (!validateUrl) {
				throw new DomainException("Endere\u00e7o da ativa\u00e7\u00e3o de site incorreto!");
			}

			log("Trial: "+trial);

			// Only a reply that passed both checks is stored here, and LivecomService.init runs
			// after it is stored.
			Pref.setJson("ativacao",trial);

			LivecomService.init();
		}
		return trial;
	}

	private static void log(String s) {
		LogUtil.log(TAG, s);
	}
}
