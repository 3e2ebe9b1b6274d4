/*
 * JSON body of the unregister request, filled by PushIntentService.unregister.
 */
package br.lanvevo.push;

public class Unregister {
    public String projectCode;
    public String userCode;
    public String registrationId;
}
