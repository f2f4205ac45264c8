package ch.talterio.jastine.pub.tg.nat.resources;

/** Anker für die Ressourcen (Bilder, PDFs) des Programms, die in diesem Paket liegen. */
public class NatResources {
}
