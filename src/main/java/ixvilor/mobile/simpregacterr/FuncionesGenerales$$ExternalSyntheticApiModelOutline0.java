/*
 * An empty final class; it declares no fields, methods or constructors.
 */
package ixvilor.mobile.simpregacterr;

public final /* synthetic */ class FuncionesGenerales$$ExternalSyntheticApiModelOutline0 {
}
