/*
 * Uploads one transferred file to the spaces service and reports the outcome to the transfer's
 * callback. run builds the request and sends it asynchronously with this task as handler. The
 * reply returns through onResult, a spaces fault through handleFault, and a transport failure
 * through onFailure, and each maps its case to a TransferResult.
 */
package net.rim.protocol.im.service.spaces;

import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.service.contacts2.AbstractTask;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.session.ServiceFault;
import net.rim.protocol.im.transfer.FileTransferItem;
import net.rim.protocol.im.transfer.OutboundTransfer;
import net.rim.protocol.im.transfer.TransferResult;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Task that uploads a transferred image to the spaces service.
 */
final class ImageUploadTask extends AbstractTask
{
    private final OutboundTransfer callback;
    private final FileTransferItem transfer;
    final SpacesService owner;

    /**
     * Constructs an object used to upload an image.
     * @param service The SpacesService owning the object.
     * @param callback The transfer's callback.
     * @param transfer The transferred item.
     */
    ImageUploadTask(final SpacesService service, final OutboundTransfer callback, final FileTransferItem transfer)
    {
        super(service.getOwner());
        owner = service;

        this.callback = callback;
        this.transfer = transfer;
    }

//Javadoc inherited
    @Override
    public void run()
    {
        // The request comes from the connection config's handler factory. It is filled with the
        // file's handle and length, its URI as the filename, and the fixed IMAGE type.
        final ImageUploadRequest request = owner.getOwner().getSessionConfig().getConnectionConfig().getHandlerFactory();

        request.setContent(transfer.getHandle(), transfer.getContentLength());
        request.setFilename(transfer.getURI());
        request.setImageType(ImageType.IMAGE);

        // Sending goes through the session's server receiver factory; nothing is reported to the
        // callback until a reply or failure comes back.
        owner.getOwner().getServerReceiverFactory().sendAsync(request, this);
    }

    /**
     * Reports the upload result to the transfer.
     * @param response The upload request response.
     */
    public void handleUploadResponse(final UploadResponse response)
    {
        // Any status other than SUCCESS becomes a failed transfer.
        if (response.getStatus2() == UploadStatus.SUCCESS)
        {

            if(response.getSpaceRemaining() != null)
            {

            }

            callback.onServerResult(TransferResult.SUCCESS);

        }
        else
        {
            callback.onServerResult(TransferResult.FAIL);
        }
    }

    //Javadoc inherited
    @Override
    protected boolean handleFault(final ServiceFault error)
    {
        boolean handled = false;

        // Faults from the spaces namespace are settled here and never reach super.handleFault,
        // because the || short-circuits once handled is true. Faults from other services are
        // passed on unchanged.
        if(error.getDescriptor() == SpacesNamespace.getInstance())
        {
            if(MspLogger.isEnabled(LogService.LEVEL_DEBUG))
            {
                final PaneLogAttribute attributes = new PaneLogAttribute();
                owner.getOwner().fillLogAttributes(attributes);
                attributes.appendPair(LogTags.EVENT, "SpacesImageUpload - failed");
                attributes.appendPair(LogTags.ERROR_CODE, error.getName());
                MspLogger.log(LogService.LEVEL_DEBUG, attributes);
            }

            // Comparing by reference works because SpacesError exists only as its constants.
            // PHOTO_TOO_LARGE maps to FILE_TOO_LARGE, and every other spaces fault maps to FAIL.
            if(error == SpacesError.PHOTO_TOO_LARGE)
            {
                callback.onServerResult(TransferResult.FILE_TOO_LARGE);
            }
            else
            {
                callback.onServerResult(TransferResult.FAIL);
            }
            handled = true;
        }

        return handled || super.handleFault(error);
    }

    //Javadoc inherited
    @Override
    public void onFailure(final int errorCode, final String errorMsg)
    {
        if(MspLogger.isEnabled(LogService.LEVEL_DEBUG))
        {
            final PaneLogAttribute attributes = new PaneLogAttribute();

            owner.getOwner().fillLogAttributes(attributes);

            attributes.appendPair(LogTags.EVENT, "SpacesImageUpload - failed");
            attributes.appendInt(LogTags.ERROR_CODE, errorCode);
            attributes.appendPair(LogTags.ERROR_MSG, errorMsg);

            MspLogger.log(LogService.LEVEL_DEBUG, attributes);
        }
        // The failure is reported whether or not debug logging ran.
        callback.onServerResult(TransferResult.FAIL);
    }

    //Javadoc inherited
    @Override
    public void onResult(final Object result)
    {
        // onResult expects an UploadResponse; any other type throws ClassCastException here.
        handleUploadResponse((UploadResponse)result);
    }
}
