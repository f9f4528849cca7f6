// A stand-in for the Georgie web service, written from its caller ALSSyncService (its requests and the XML it reads).
package stubs.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves, on a free loopback port, the two requests of the Georgie web service that the app makes:
 * RegisterXML/IMEI,number,IMSI,make,model,release,version records the phone and answers with its
 * profile id and a status that grants no licence (0, not provisioned); GetXMLSettings/IMEI,since
 * answers with the settings kept for that phone in the data file that changed after "since"
 * (yyyyMMddHHmmss, UTC). A provisionStatus is never sent. Each request is printed as
 * "webservice: ...".
 */
public class GeorgieWebService {

	private final HttpServer server;
	private final File settings;
	/** The phones seen, by IMEI: their profile id and what they sent last. */
	public final Map<String, Integer> profileIDs = new LinkedHashMap<>();
	public final Map<String, String> phones = new LinkedHashMap<>();

	public GeorgieWebService( File settings ) throws IOException {
		this.settings = settings;
		server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/GeorgieService/", this::handle );
		server.start();
	}

	/** The service's URL, as the WebServiceURL setting takes it. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/GeorgieService/";
	}

	public void stop() {
		server.stop( 0 );
	}

	private void handle( HttpExchange exchange ) throws IOException {
		String path = exchange.getRequestURI().getPath().substring( "/GeorgieService/".length() );
		int slash = path.indexOf( '/' );
		String operation = slash < 0 ? path : path.substring( 0, slash );
		String[] args = slash < 0 ? new String[0] : path.substring( slash + 1 ).split( ",", -1 );
		System.out.println( "webservice: " + path );
		String reply;
		if ( operation.equals( "RegisterXML" ) && args.length == 7 && !args[0].isEmpty() )
			reply = register( args );
		else if ( operation.equals( "GetXMLSettings" ) && args.length == 2 )
			reply = settings( args[0], args[1] );
		else
			reply = null;
		byte[] body = ( reply == null ? "Not found" : "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + reply ).getBytes( StandardCharsets.UTF_8 );
		exchange.getResponseHeaders().set( "Content-Type", reply == null ? "text/plain" : "text/xml; charset=utf-8" );
		exchange.sendResponseHeaders( reply == null ? 404 : 200, body.length );
		try ( OutputStream out = exchange.getResponseBody() ) {
			out.write( body );
		}
	}

	private synchronized String register( String[] args ) {
		String imei = args[0];
		Integer id = profileIDs.get( imei );
		if ( id == null ) {
			id = 1001 + profileIDs.size();
			profileIDs.put( imei, id );
		}
		phones.put( imei, String.join( ",", args ) );
		// the licence is never granted here: status 0, not provisioned
		System.out.println( "webservice: phone " + imei + " registered as profile " + id + ", status 0" );
		return "<MyRegistrations>\n<MyRegistration><myUserProfileID>" + id + "</myUserProfileID><myUserProfileStatus>0</myUserProfileStatus></MyRegistration>\n</MyRegistrations>\n";
	}

	private String settings( String imei, String since ) throws IOException {
		StringBuilder reply = new StringBuilder( "<MySettings>\n" );
		for ( String line : Files.readAllLines( settings.toPath(), StandardCharsets.UTF_8 ) ) {
			String[] fields = line.trim().split( "\\s+", 4 );
			if ( line.startsWith( "#" ) || fields.length < 4 || !fields[0].equals( imei ) || fields[1].compareTo( since ) <= 0 || fields[2].equals( "provisionStatus" ) )
				continue;
			reply.append( "<MySetting><mySettingName>" ).append( xml( fields[2] ) ).append( "</mySettingName><mySettingValue>" ).append( xml( fields[3] ) ).append( "</mySettingValue></MySetting>\n" );
			System.out.println( "webservice: setting " + fields[2] + " sent to " + imei );
		}
		return reply.append( "</MySettings>\n" ).toString();
	}

	private static String xml( String text ) {
		return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
	}
}
