// A stand-in for the Google Maps web services (place search and directions), written from their callers ALSGetNearestPOITask and ALSStepsTask.
package stubs.maps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves, on loopback, the two requests of the app, in the line-per-tag XML its tasks read:
 * place/search/xml gives the places of places.txt within the radius of the location, nearest
 * first; directions/xml walks from the origin along its meridian to the destination's latitude,
 * then turns towards the destination (a place of places.txt or "lat,lng"), with distances and
 * durations computed for the means of travel.
 */
public class MapsServer {

	private static final String PLACES = "stubs/server/stubs/maps/places.txt";
	private static String base;

	/** Starts the server once; answers its base URL, ending in "/". */
	public static synchronized String start() throws IOException {
		if ( base == null ) {
			HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
			server.createContext( "/maps/api/place/search/xml", MapsServer::places );
			server.createContext( "/maps/api/directions/xml", MapsServer::directions );
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/";
		}
		return base;
	}

	private static List<String[]> readPlaces() throws IOException {
		List<String[]> places = new ArrayList<>();
		for ( String line : Files.readAllLines( Paths.get( PLACES ), StandardCharsets.UTF_8 ) )
			if ( !line.startsWith( "#" ) && line.contains( "|" ) )
				places.add( line.split( "\\|" ) );
		return places;
	}

	private static Map<String, String> query( HttpExchange exchange ) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for ( String pair : raw == null ? new String[0] : raw.split( "&" ) ) {
			String[] kv = pair.split( "=", 2 );
			query.put( kv[0], kv.length > 1 ? URLDecoder.decode( kv[1], StandardCharsets.UTF_8 ) : "" );
		}
		return query;
	}

	/** "lat,lng" as two numbers, or null. */
	private static double[] point( String text ) {
		String[] parts = text == null ? new String[0] : text.split( "," );
		try {
			return parts.length == 2 ? new double[] { Double.parseDouble( parts[0].trim() ), Double.parseDouble( parts[1].trim() ) } : null;
		} catch ( NumberFormatException e ) {
			return null;
		}
	}

	/** Metres between two points on a sphere of the earth's mean radius. */
	static double metres( double lat1, double lng1, double lat2, double lng2 ) {
		double dLat = Math.toRadians( lat2 - lat1 ), dLng = Math.toRadians( lng2 - lng1 );
		double a = Math.sin( dLat / 2 ) * Math.sin( dLat / 2 ) + Math.cos( Math.toRadians( lat1 ) ) * Math.cos( Math.toRadians( lat2 ) ) * Math.sin( dLng / 2 ) * Math.sin( dLng / 2 );
		return 6371000 * 2 * Math.atan2( Math.sqrt( a ), Math.sqrt( 1 - a ) );
	}

	private static String escape( String text ) {
		return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
	}

	private static void places( HttpExchange exchange ) throws IOException {
		Map<String, String> query = query( exchange );
		double[] at = point( query.get( "location" ) );
		StringBuilder xml = new StringBuilder( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PlaceSearchResponse>\n" );
		if ( at == null ) {
			xml.append( " <status>INVALID_REQUEST</status>\n" );
		} else {
			// Only location and radius are read here; any other parameter, such as a type or
			// keyword filter, is ignored, whereas the Places service filters on it.
			double radius = query.containsKey( "radius" ) ? Double.parseDouble( query.get( "radius" ) ) : 500;
			List<String[]> found = new ArrayList<>();
			for ( String[] place : readPlaces() )
				if ( metres( at[0], at[1], Double.parseDouble( place[2] ), Double.parseDouble( place[3] ) ) <= radius )
					found.add( place );
			found.sort( ( a, b ) -> Double.compare( metres( at[0], at[1], Double.parseDouble( a[2] ), Double.parseDouble( a[3] ) ),
					metres( at[0], at[1], Double.parseDouble( b[2] ), Double.parseDouble( b[3] ) ) ) );
			xml.append( " <status>" ).append( found.isEmpty() ? "ZERO_RESULTS" : "OK" ).append( "</status>\n" );
			for ( String[] place : found )
				xml.append( " <result>\n  <name>" ).append( escape( place[0] ) ).append( "</name>\n  <vicinity>" ).append( escape( place[4] ) )
						.append( "</vicinity>\n  <type>" ).append( place[1] ).append( "</type>\n  <type>establishment</type>\n  <geometry>\n   <location>\n    <lat>" )
						.append( place[2] ).append( "</lat>\n    <lng>" ).append( place[3] ).append( "</lng>\n   </location>\n  </geometry>\n </result>\n" );
		}
		send( exchange, xml.append( "</PlaceSearchResponse>\n" ).toString() );
	}

	private static void directions( HttpExchange exchange ) throws IOException {
		Map<String, String> query = query( exchange );
		double[] from = point( query.get( "origin" ) );
		double[] to = point( query.get( "destination" ) );
		String name = query.get( "destination" );
		for ( String[] place : readPlaces() )
			if ( to == null && place[0].equalsIgnoreCase( name ) ) {
				to = new double[] { Double.parseDouble( place[2] ), Double.parseDouble( place[3] ) };
				name = place[0];
			}
		StringBuilder xml = new StringBuilder( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n" );
		if ( from == null || to == null ) {
			send( exchange, xml.append( " <status>" ).append( from == null ? "INVALID_REQUEST" : "NOT_FOUND" ).append( "</status>\n</DirectionsResponse>\n" ).toString() );
			return;
		}
		String mode = query.getOrDefault( "mode", "driving" );
		double speed = mode.equals( "walking" ) ? 1.4 : mode.equals( "bicycling" ) ? 4.5 : mode.equals( "transit" ) ? 8 : 13;
		// The Directions service follows real roads, but this route is at most two straight legs.
		// The first runs along the origin's meridian to the destination's latitude, the second
		// along that parallel. Times come from one fixed speed per mode.
		boolean north = to[0] >= from[0], east = to[1] >= from[1];
		double along = metres( from[0], from[1], to[0], from[1] ), across = metres( to[0], from[1], to[0], to[1] );
		xml.append( " <status>OK</status>\n <route>\n  <leg>\n" );
		if ( along >= 1 )
			step( xml, "Go &lt;b&gt;" + ( north ? "north" : "south" ) + "&lt;/b&gt;" + ( across < 1 ? " to &lt;b&gt;" + escape( name ) + "&lt;/b&gt;" : "" ), null, along, speed );
		if ( across >= 1 ) {
			String turn = north == east ? "right" : "left";
			step( xml, ( along >= 1 ? "Turn &lt;b&gt;" + turn + "&lt;/b&gt;" : "Go &lt;b&gt;" + ( east ? "east" : "west" ) + "&lt;/b&gt;" ) + " to &lt;b&gt;" + escape( name ) + "&lt;/b&gt;",
					along >= 1 ? "turn-" + turn : null, across, speed );
		}
		send( exchange, xml.append( "  </leg>\n </route>\n</DirectionsResponse>\n" ).toString() );
	}

	private static void step( StringBuilder xml, String instructions, String maneuver, double metres, double speed ) {
		long seconds = Math.round( metres / speed ), minutes = Math.max( 1, Math.round( seconds / 60.0 ) );
		xml.append( "   <step>\n    <duration>\n     <value>" ).append( seconds ).append( "</value>\n     <text>" ).append( minutes ).append( minutes == 1 ? " min" : " mins" )
				.append( "</text>\n    </duration>\n    <html_instructions>" ).append( instructions ).append( "</html_instructions>\n" );
		if ( maneuver != null )
			xml.append( "    <maneuver>" ).append( maneuver ).append( "</maneuver>\n" );
		xml.append( "    <distance>\n     <value>" ).append( Math.round( metres ) ).append( "</value>\n     <text>" )
				.append( String.format( Locale.US, "%.1f mi", Math.max( 0.1, metres / 1609.344 ) ) ).append( "</text>\n    </distance>\n   </step>\n" );
	}

	private static void send( HttpExchange exchange, String body ) throws IOException {
		byte[] bytes = body.getBytes( StandardCharsets.UTF_8 );
		exchange.getResponseHeaders().set( "Content-Type", "application/xml; charset=UTF-8" );
		exchange.sendResponseHeaders( 200, bytes.length );
		try ( OutputStream out = exchange.getResponseBody() ) {
			out.write( bytes );
		}
	}
}
