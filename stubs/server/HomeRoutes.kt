// Stands in for the app's content server: the home routes.
package server

fun installHomeRoutes(s: StubServer) {}
