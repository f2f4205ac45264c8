package ch.talterio.jfw.model;

import java.util.Map;

/**
 * Auswahlliste einer Codeliste (Code → Text, in der Reihenfolge der Liste),
 * z.B. Zivilstand oder Konfession.
 */
public class CodeListModel extends ComboItemModel {

	public CodeListModel(Map<Integer, String> codeList) {
		codeList.forEach((code, text) -> add(new ComboItem(code, text)));
	}
}
