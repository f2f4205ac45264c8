/*
 * Declares the remote operation the client proxy implements. With RPC-style binding, each argument
 * travels as a named SOAP part and the int result comes back in the part named "return".
 */
package ch.talterio.jastine.pub.tg.nat.webserviceclient;

import javax.activation.DataHandler;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlMimeType;

@WebService(targetNamespace = "http://ws.service.taxdeclaration.tg.talterio.ch/", name = "TaxDeclarationWebService")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface TaxDeclarationWebService {

    @WebResult(partName = "return")
    @WebMethod
    public int taxDeclaration(
        @WebParam(partName = "Steuerjahr", name = "Steuerjahr")
        int steuerjahr,
        @WebParam(partName = "GemeindeNr", name = "GemeindeNr")
        int gemeindeNr,
        @WebParam(partName = "RegisterNr", name = "RegisterNr")
        long registerNr,
        @WebParam(partName = "Geburtsdatum", name = "Geburtsdatum")
        String geburtsdatum,
        @WebParam(partName = "Passcode", name = "Passcode")
        String passcode,
        @WebParam(partName = "SHA1Hash", name = "SHA1Hash")
        byte[] sha1Hash,
        @XmlMimeType("application/octet-stream")
        @WebParam(partName = "DataContainer", name = "DataContainer")
        DataHandler dataContainer
    );
}
