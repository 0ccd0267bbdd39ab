package com.jaltatia.panther.installer;

import com.izforge.izpack.util.OsConstraint;

import java.util.ArrayList;
import java.util.List;

/**
 * An IzPack pack that carries its version and, for a patch, the versions it requires. The
 * installer start replaces the compiled packs with such copies, whose version comes from the
 * install variable {@code <packId>_VERSION} and whose required versions from
 * {@code <packId>_REQUIRED_VERSIONS} (comma-separated).
 */
public class Pack extends com.izforge.izpack.Pack implements Cloneable {

	private String version;

	private List<String> requiredVersions = new ArrayList<String>();

	public Pack(String name, String id, String version, String description,
			List<OsConstraint> osConstraints, List<String> dependencies,
			boolean required, boolean preselected, boolean loose,
			String excludegroup, boolean uninstall) {
		super(name, id, description, osConstraints, dependencies, required,
				preselected, loose, excludegroup, uninstall);
		this.version = version;
	}

	/**
	 * A copy of a compiled pack with the given version and required versions.
	 */
	public Pack(com.izforge.izpack.Pack p, String version, String requiredVersions) {
		this(p.name, p.id, version, p.description, p.osConstraints, p.dependencies,
				p.required, p.preselected, p.loose, p.excludeGroup, p.uninstall);
		// The superclass constructor does not take these fields, so they are assigned from p after
		// construction.
		installGroups = p.installGroups;
		group = p.group;
		revDependencies = p.revDependencies;
		nbytes = p.nbytes;
		parent = p.parent;
		color = p.color;
		packImgId = p.packImgId;
		setCondition(p.getCondition());
		if (requiredVersions != null) {
			// For example, " 1.0, ,2.0 " gives ["1.0", "2.0"]; blank entries are dropped, and a
			// null string leaves the list empty.
			for (String v : requiredVersions.split(",")) {
				if (v.trim().length() > 0)
					this.requiredVersions.add(v.trim());
			}
		}
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The live list is returned, so callers that change it change this pack.
	 */
	public List<String> getRequiredVersions() {
		return requiredVersions;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
