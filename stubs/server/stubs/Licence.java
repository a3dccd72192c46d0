package stubs;

/**
 * The maker's check-in and licence server: it always refuses, whatever the op (checkin,
 * validate_license, show_license, sync_google_subscription). "FAIL" is the one reply that the app's
 * parsers read as a refusal without touching the licence state.
 */
class Licence {

	static void register(DataServer server) {
		DataServer.Endpoint refuse = r -> DataServer.text("FAIL");
		server.route("www.charts-vendor.example/get_data.php", refuse);
		server.route("www.checkin-server.example/checkin_fault_tokens.php", refuse);
	}
}
