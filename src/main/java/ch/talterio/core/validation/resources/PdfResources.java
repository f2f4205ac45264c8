package ch.talterio.core.validation.resources;

/** Anker für die PDF-Ressourcen, die in diesem Paket liegen. */
public class PdfResources {
}
