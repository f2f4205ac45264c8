/*
 * Extends the model serializer so that validation errors are written out and restored. On
 * serialize, one ValidValidationError element per current validator error is appended under the
 * first StEDaten element, carrying the error id as an attribute. If the validator holds no errors
 * yet, a validation runs first. On reading, each such element marks its error id as valid in the
 * validator after the superclass has processed it. The format and document type are taken
 * unchanged from the superclass.
 */
package ch.talterio.jastine.pub.tg.nat.persistence;

import ch.talterio.jastine.io.ModelSerializer;
import ch.talterio.jastine.io.SerializationException;
import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.DataModel;
import ch.talterio.jfw.DocumentFormat;
import ch.talterio.validation.core.ValidationError;
import ch.talterio.validation.core.Validator;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ValidationInfoSerializer extends ModelSerializer {
	static final Logger logger = Logger.getLogger("jastine.pub.tg.nat.persistence.FiscTaxModelSerializer200");
	public static final String validationInfosTag = "ValidationInfos";
	public static final String validationErrorTag = "ValidValidationError";
	public static final String validationErrorIdTag = "ValidValidationErrorID";

	@Override
	public Document serialize(DataModel model) throws SerializationException {
		Document doc = super.serialize(model);
		// Only the first StEDaten element in document order receives the error entries.
		Element stEDaten = (Element) doc.getElementsByTagName("StEDaten").item(0);
		this.appendValidationErrors(stEDaten, doc);
		return doc;
	}

	protected void appendValidationErrors(Element parent, Document doc) {
		// make sure the document has been validated
		if (Validator.getInstance().getErrors().size() == 0) {
			Validator.getInstance().validate();
		}

		Iterator iter = Validator.getInstance().getErrors().iterator();
		Element e = null;
		ValidationError error = null;
		while (iter.hasNext()) {
			error = (ValidationError) iter.next();
			e = doc.createElement(validationErrorTag);
			// The id is stored as a decimal string, for example 17 becomes "17".
			addAttribute(e, validationErrorIdTag, Integer.toString(error.getId()));
			parent.appendChild(e);
		}
	}

	@Override
	protected ElementContainer readElement(Element element, ElementContainer oldParentElement) {
		// The superclass reads the element first, so its handling and returned parent stay
		// unchanged. The extra step only marks the error id as valid.
		ElementContainer parent = super.readElement(element, oldParentElement);
		if (validationErrorTag.equals(element.getTagName())) {
			// DOM's getAttribute returns "" for a missing attribute, and Integer.parseInt throws
			// NumberFormatException on that.
			int errorId = Integer.parseInt(element.getAttribute(validationErrorIdTag));
			Validator.getInstance().getErrors().setValid(errorId, true);
		}
		return parent;
	}

	@Override
	public DocumentFormat getDocumentFormat() {
		return super.getDocumentFormat();
	}

	@Override
	protected String getDocumentType() {
		return super.getDocumentType();
	}
}
