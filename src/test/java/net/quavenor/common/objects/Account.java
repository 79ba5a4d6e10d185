package net.quavenor.common.objects;

/** a bean whose accessors ObjectUtil.generateProtectedBean adds */
public class Account implements ProtectedBean {

	protected String name;

	@ProtectedBean.ReadOnly
	protected int id = 7;

	@ProtectedBean.WriteOnly
	protected boolean secret;
}
