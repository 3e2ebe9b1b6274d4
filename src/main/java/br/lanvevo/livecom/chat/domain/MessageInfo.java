/*
 * Serializable record of one message's details, with dates held as strings; toString renders it as
 * JSON, and the is* checks classify the attachment from the extension in fileUrl.
 */
package br.lanvevo.livecom.chat.domain;

import br.lanvevo.livecom.utils.FileExtensionUtils;
import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.StringUtils;

import java.io.Serializable;

public class MessageInfo implements Serializable {

    public Long id;
    public Long conversaId;
    public String data;
    public String dataPush;
    public String dataLida;
    public String dataEntregue;
    public String msg;
    public String fileUrl;
    public boolean isGrupo;

    @Override
    public String toString() {
        return JSONUtils.toJSON(this);
    }

    public String toStringDesc() {
        return "id: " + id + ", conversaId: " + conversaId;
    }
    
    /**
     * Each check returns false for a null or empty fileUrl before calling FileExtensionUtils.
     */
    public boolean isImagem() {
    	return StringUtils.isNotEmpty(fileUrl) && FileExtensionUtils.isImage(fileUrl);
    }
    
    public boolean isAudio() {
    	return StringUtils.isNotEmpty(fileUrl) && FileExtensionUtils.isAudio(fileUrl);
    }
    
    public boolean isDoc() {
    	return StringUtils.isNotEmpty(fileUrl) && FileExtensionUtils.isDoc(fileUrl);
    }
}
