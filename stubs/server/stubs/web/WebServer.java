// A stand-in for the web sites the browser ALSBrowserActivity fetches, written from its caller: serves the pages beside this file.
package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Serves, on loopback, the .html files of stubs/server/stubs/web by name; any other path is 404. */
public class WebServer {

	private static final Path PAGES = Paths.get( "stubs/server/stubs/web" );
	private static String base;

	/** Starts the server once; answers its base URL, ending in "/". */
	public static synchronized String start() throws IOException {
		if ( base == null ) {
			HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
			server.createContext( "/", WebServer::page );
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		}
		return base;
	}

	private static void page( HttpExchange exchange ) throws IOException {
		String name = exchange.getRequestURI().getPath().substring( 1 );
		Path file = PAGES.resolve( name.isEmpty() ? "index.html" : name ).normalize();
		boolean found = file.startsWith( PAGES ) && file.toString().endsWith( ".html" ) && Files.isRegularFile( file );
		byte[] body = found ? Files.readAllBytes( file ) : ( "<html><body><h1>Not found</h1><p>" + name + "</p></body></html>" ).getBytes( StandardCharsets.UTF_8 );
		exchange.getResponseHeaders().set( "Content-Type", "text/html; charset=UTF-8" );
		exchange.sendResponseHeaders( found ? 200 : 404, body.length );
		try ( OutputStream out = exchange.getResponseBody() ) {
			out.write( body );
		}
	}
}
