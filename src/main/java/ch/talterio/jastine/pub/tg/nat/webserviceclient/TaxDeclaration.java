/*
 * Provides a JAX-WS client for the TaxDeclaration SOAP service. A static initializer builds the
 * default WSDL URL once, at class load. The no-argument constructor pairs that URL with the fixed
 * service QName. Callers construct an instance first, then call a port getter to get a
 * TaxDeclarationWebService proxy that makes the remote calls.
 */
package ch.talterio.jastine.pub.tg.nat.webserviceclient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "TaxDeclaration", 
                  wsdlLocation = "http://localhost:8080/efisc/TaxDeclaration?wsdl",
                  targetNamespace = "http://ws.service.taxdeclaration.tg.talterio.ch/") 
public class TaxDeclaration extends Service {

    private final static URL WSDL_LOCATION;

    private final static Logger LOGGER = Logger.getLogger(TaxDeclaration.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl = TaxDeclaration.class.getResource(".");
            // The spec is an absolute http URL, so the base context from getResource does not
            // affect the result.
            url = new URL(baseUrl, "http://localhost:8080/efisc/TaxDeclaration?wsdl");
        } catch (MalformedURLException e) {
            LOGGER.warning("Failed to create URL for the wsdl Location: 'http://localhost:8080/efisc/TaxDeclaration?wsdl', retrying as a local file");
            LOGGER.warning(e.getMessage());
        }
        // Assigned once, after the try, so the final field is always set; it stays null if the URL
        // could not be built.
        WSDL_LOCATION = url;
    }

    public TaxDeclaration(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public TaxDeclaration() {
        // The QName must match the service name and namespace in the WSDL, or the base Service
        // cannot find the service description.
        super(WSDL_LOCATION, new QName("http://ws.service.taxdeclaration.tg.talterio.ch/", "TaxDeclaration"));
    }
    


    /**
     *
     * @return
     *     returns TaxDeclarationWebService
     */
    @WebEndpoint(name = "TaxDeclarationWebServicePort")
    public TaxDeclarationWebService getTaxDeclarationWebServicePort() {
        // The base Service returns a dynamic proxy that implements the interface and is bound to
        // the named port from the WSDL.
        return super.getPort(new QName("http://ws.service.taxdeclaration.tg.talterio.ch/", "TaxDeclarationWebServicePort"), TaxDeclarationWebService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns TaxDeclarationWebService
     */
    @WebEndpoint(name = "TaxDeclarationWebServicePort")
    public TaxDeclarationWebService getTaxDeclarationWebServicePort(WebServiceFeature... features) {
        // The features are applied to the proxy it returns.
        return super.getPort(new QName("http://ws.service.taxdeclaration.tg.talterio.ch/", "TaxDeclarationWebServicePort"), TaxDeclarationWebService.class, features);
    }

}
