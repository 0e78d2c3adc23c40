package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.AbstractEncodableObjectFactory;
import de.welreren.lib.xml.encoding.EOOfUnknownType;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.MessageDataFactoryForBasicEOs;
import de.welreren.lib.xml.encoding.XMLContext;

/**
 * Factory for the encodable objects of PSC messages. A tag is looked up in turn among the shared PSC
 * message objects, the basic objects of {@link MessageDataFactoryForBasicEOs} and the application's
 * objects ({@link #createApplEncodableObject(String, XMLContext)}); a tag that none of them knows
 * becomes an {@link EOOfUnknownType}.
 */
public abstract class PSCAbstractMessageDataFactory extends AbstractEncodableObjectFactory {

	protected PSCAbstractMessageDataFactory() {
		addConstructor(EOClientRequest.XML_NAME, EOClientRequest::new);
		addConstructor(EOServerResponse.XML_NAME, EOServerResponse::new);
		addConstructor(EOLoginResponse.XML_NAME, EOLoginResponse::new);
		addConstructor(EOException.XML_NAME, EOException::new);
		addConstructor(EOGroup.XML_NAME, EOGroup::new);
		addConstructor(EOGroupAndPermissions.XML_NAME, EOGroupAndPermissions::new);
		addConstructor(EOGroupAndUsers.XML_NAME, EOGroupAndUsers::new);
		addConstructor(EOUser.XML_NAME, EOUser::new);
		addConstructor(EOUserAndGroups.XML_NAME, EOUserAndGroups::new);
		addConstructor(EOUserAndGroupAndPermissions.XML_NAME, EOUserAndGroupAndPermissions::new);
		addConstructor(EOAddUserRequest.XML_NAME, EOAddUserRequest::new);
		addConstructor(EOPermission.XML_NAME, EOPermission::new);
		addConstructor(EONotification.XML_NAME, EONotification::new);
		addConstructor(EONotificationPacket.XML_NAME, EONotificationPacket::new);
		addConstructor(EOLicenseInfo.XML_NAME, EOLicenseInfo::new);
		addConstructor(EOServer.XML_NAME, EOServer::new);
		addConstructor(EOServerInfo.XML_NAME, EOServerInfo::new);
		addConstructor(EOConfigurableComponent.XML_NAME, EOConfigurableComponent::new);
		addConstructor(EOConfigField.XML_NAME, EOConfigField::new);
		addConstructor(EOUpdateFileInfo.XML_NAME, EOUpdateFileInfo::new);
		addConstructor(EOVersionFileContent.XML_NAME, EOVersionFileContent::new);
	}

	@Override
	public EncodableObjectBase createEncodableObject(final String tagName, final XMLContext context) {
		EncodableObjectBase eo = super.createEncodableObject(tagName, context);
		if (eo == null) {
			eo = MessageDataFactoryForBasicEOs.getDefault().createEncodableObject(tagName, context);
		}
		if (eo == null) {
			eo = createApplEncodableObject(tagName, context);
		}
		if (eo == null) {
			eo = new EOOfUnknownType(tagName);
		}
		return eo;
	}

	/**
	 * Creates the application's encodable object for the given tag, or returns {@code null} if the
	 * application does not know the tag.
	 */
	public abstract EncodableObjectBase createApplEncodableObject(String tagName, XMLContext context);
}
