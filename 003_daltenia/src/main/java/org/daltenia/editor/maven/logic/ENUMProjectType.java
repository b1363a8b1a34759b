/*
 * Lists the project kinds that a new project can be created from, each holding the Maven archetype
 * id, the Gradle template id and a display label. MavenLogic builds the template download URL from
 * the ids, choosing the Maven or Gradle id according to the template type.
 */
package org.daltenia.editor.maven.logic;

public enum ENUMProjectType {
	JEE_DEFAULT("eclntwebapparchetype", "gradleccproject", "JEE - CaptainCasa default project"),
	JEE_SPRING("eclntwebapparchetype_spring", "gradleccproject_spring",
			"JEE - CaptainCasa project with Spring-managed beans"),
	JEE_SPRINGBOOT("eclntwebapparchetype_springboot", "gradleccproject_springboot",
			"JEE - CaptainCasa project running in Spring Boot container"),
	/**
	 * The data-app types carry no Gradle template id, so getGradleId returns null for them and
	 * only the Maven id is usable.
	 */
	JEE_DATAAPP("eclntwebapparchetype_dataapp", null, "JEE - RapidApp! Low code project"),
	JAKARTA_DEFAULT("eclntwebapparchetype_jakarta", "gradleccproject_jakarta",
			"Jakarta - CaptainCasa default project"),
	JAKARTA_SPRING("eclntwebapparchetype_spring_jakarta", "gradleccproject_spring_jakarta",
			"Jakarta - CaptainCasa project with Spring-managed beans"),
	JAKARTA_SPRINGBOOT("eclntwebapparchetype_springboot_jakarta", "gradleccproject_springboot_jakarta",
			"Jakarta - CaptainCasa project running in Spring Boot container"),
	JAKARTA_DATAAPP("eclntwebapparchetype_dataapp_jakarta", null, "Jakarta - RapidApp! Low code project"),
	;

	String m_mavenId;
	String m_gradleId;
	String m_text;

	private ENUMProjectType(String mavenId, String gradleId, String text) {
		m_mavenId = mavenId;
		m_gradleId = gradleId;
		m_text = text;
	}

	public String getMavenId() {
		return m_mavenId;
	}

	public String getGradleId() {
		return m_gradleId;
	}

	public String getText() {
		return m_text;
	}

	/**
	 * Derived from the Maven id rather than a stored flag: JEE_SPRING, JEE_SPRINGBOOT,
	 * JAKARTA_SPRING and JAKARTA_SPRINGBOOT give true, and the default and data-app types give
	 * false.
	 */
	public boolean isSpring() {
		return m_mavenId.contains("spring");
	}
}
