package ch.talterio.core.xml;

/** Anker für die XML-Ressourcen (Schemas), die in diesem Paket liegen. */
public class XmlResources {
}
