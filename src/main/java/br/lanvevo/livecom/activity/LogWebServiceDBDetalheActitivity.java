/*
 * Shows one WebServiceVO record on a detail screen. The record is read from the launching intent's
 * extras under the class's simple name, and its fields are shown as text.
 */
package br.lanvevo.livecom.activity;

import android.os.Bundle;

import br.lanvevo.livecom.lib.R;
import br.veltaren.service.WebServiceVO;

public class LogWebServiceDBDetalheActitivity extends LivecomActivity {

    private WebServiceVO webServiceVO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_web_service_db);

        setupToolbar();

        // The record must be read before the fields are filled. When the extra is absent, the
        // value is null and the text views keep their layout text.
        webServiceVO = getWebServiceVO();
        setCamposWebServiceVO();
    }

    private void setCamposWebServiceVO() {
        if (webServiceVO != null){
            // Only id and enviado go through String.valueOf; the other fields are passed as they
            // are.
            setText(R.id.tId,String.valueOf(webServiceVO.id));
            setText(R.id.tTipo,webServiceVO.tipo);
            setText(R.id.tUrl,webServiceVO.url);
            setText(R.id.tParam, webServiceVO.param);
            setText(R.id.tEnviado,String.valueOf(webServiceVO.enviado));
           }
    }

    private WebServiceVO getWebServiceVO(){
        Bundle bundle = getIntent().getExtras();
        return (WebServiceVO) bundle.getSerializable(WebServiceVO.class.getSimpleName());
    }
}
