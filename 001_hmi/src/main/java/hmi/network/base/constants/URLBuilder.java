package hmi.network.base.constants;

public class URLBuilder implements URLBuilderInterface {

	private static final String SEPERATOR = "&";

	public static enum Mode {UPLOAD, DOWNLOAD}


	public static enum FileType {

		CONFIG("config"),
		SUPPORT_INFO("supportinfo"),
		SYSTEM_LOG("systemlog"),
		/**
		 * CONFIG_SCRIPT and SCRIPT both carry "script", so they produce the same filetype value.
		 */
		CONFIG_SCRIPT("script"),
		AUDIT_TRAIL("audittrail"),
		SYSTEM_INFO("systeminfo"),
		SSH_KEY("sshkey"),
		HTTPS_CERT("httpscert"),
		FIRMWARE("firmware"),
		BRIDGE_IED("bridge_ied"),
		CAM_CERT("camcert"),
		LDAP_CERT("ldapcert"),
		VPN_CERT("vpncert"),
		EDS_FILE("edsfile"),
		SCRIPT("script"),
		GSDML_FILE("gsdmlprofinet"),
		FLM_DATA("flmdata"),
		MAIL_CERT("mailcert"),
		SYSLOG_CA_CERT("syslogcacert");

		private final String description;

        FileType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public static enum Location {

        ENVM("envm"),
        /**
         * The constant is NMV but the value sent is "nvm".
         */
        NMV("nvm"),
        RUNNING_CONFIG("running-config"),
        DEFAULT_CONFIG("default-config");

        private final String description;

        Location(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}
	}

	private String protocol;
	private String host;

	private Mode mode;
	private FileType fileType;
	private Location location;

	private String profileName;

	public static URLBuilder create() {
		return new URLBuilder();
	}

	public URLBuilder setMode(Mode mode) {
		this.mode = mode;
		return this;
	}

	public URLBuilder setFileType(FileType fileType) {
		this.fileType = fileType;
		return this;
	}

	/**
	 * host is used only when protocol is non-null; a null host with a protocol set is appended as
	 * "null".
	 */
	public URLBuilder setAbsoluteURL(String protocol, String host) {
		this.protocol = protocol;
		this.host = host;
		return this;
	}

	public URLBuilder setLocation(Location location) {
		this.location = location;
		return this;
	}

	public URLBuilder setProfileName(String profileName) {
		this.profileName = profileName;
		return this;
	}

	@Override
	public String build() {

		// Only mode and fileType are required; every other field may stay unset.
		if (mode == null || fileType == null) {
			throw new IllegalArgumentException("mode and fileType must not be null");
		}

		StringBuilder builder = new StringBuilder();

		// protocol and host, only for an absolute URL
		if (protocol != null) {
			builder.append(protocol).append("://")
					.append(host);
		}

		builder.append("/");

		// append download or upload
		if (mode.equals(Mode.UPLOAD)) {
			builder.append("upload.html");
		} else {
			builder.append("download.html");
		}

		builder.append("?filetype=");
		builder.append(fileType.getDescription());

		// location
		if (location != null) {
			builder.append(SEPERATOR);
			// The key depends on mode: "destination=" for uploads and "source=" for downloads.
			builder.append(mode.equals(Mode.UPLOAD) ? "destination=" : "source=");
			builder.append(location.getDescription());
		}

		// profile name
		if (profileName != null && !profileName.isEmpty()) {
			builder.append(SEPERATOR);
			builder.append("profile=");
			builder.append(profileName);
		}

		return builder.toString();
	}
}
