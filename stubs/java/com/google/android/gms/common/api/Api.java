// Stand-in for Play services' Api (no Play services on this host): a name for what a client uses.
package com.google.android.gms.common.api;

public final class Api<O> {
}
