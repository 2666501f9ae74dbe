package app.parcel;

import parcelables.ParcelBundle;
import parcelables.ParcelableHolder;

import media.ImageInfo;
import media.UriBundle;

import credentials.AttestationInfo;
import credentials.AuthRequestData;
import credentials.AuthResponseData;
import credentials.AuthenticatorInfo;
import credentials.ByteArrayInfo;
import credentials.ChannelInfo;
import credentials.ClientInfo;
import credentials.CredentialInfo;
import credentials.ExtensionInfo;
import credentials.ItemList;
import credentials.ListHolder;
import credentials.OptionsInfo;
import credentials.PropertyInfo;
import credentials.RequestInfo;
import credentials.ResponseInfo;
import credentials.SessionInfo;
import credentials.SignatureInfo;
import credentials.TimeInfo;
import credentials.TokenBindingInfo;
import credentials.TokenBindingStatus;
import credentials.UriHolder;

import channel.ChannelIdArray;
import channel.ChannelIdLookup;
import channel.ChannelMessage;

import challenge.ChallengeData;
import challenge.ChallengeInfo;

import fitness.DataSetHolder;
import fitness.FitnessBucket;
import fitness.FitnessDataType;
import fitness.FitnessPoint;
import fitness.FitnessSession;
import fitness.FitnessSource;

import cursor.CursorConstants;
import cursor.CursorData;
import cursor.CursorInterface;
import cursor.CursorProxy;

import requests.ConnectionRequest;
import requests.ConnectionResult;
import requests.DeviceHolder;
import requests.DeviceRequest;
import requests.SubscriptionRequest;
import requests.SubscriptionResult;

import app.handlers.ProfileStore;
import app.healthdata.read.AggregateRequestParcel;

import android.app.PendingIntent;
import android.database.CursorWindow;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fido.common.Transport;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialType;
import com.google.android.gms.fido.fido2.api.common.TokenBinding;
import com.google.android.gms.fido.fido2.api.common.zzbc;
import com.google.android.gms.fido.u2f.api.common.ChannelIdValue;
import com.google.android.gms.fitness.data.BleDevice;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.RawDataPoint;
import com.google.android.gms.internal.fido.zzgx;

import java.util.ArrayList;

/**
 * Creator shared by several parcelable types; the type passed to the constructor selects which one is read.
 */
public final class TypedParcelCreator implements Parcelable.Creator {
    public final int type;

    public TypedParcelCreator(int type) {
        this.type = type;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        zzgx thirdValue = null;
        switch (this.type) {
            case 0: {
                int end = ProfileStore.readHeader(parcel);
                int n = 0;
                Status status = null;
                ArrayList<FitnessSession> arrayList = null;
                ArrayList arrayList2 = new ArrayList();
                ArrayList arrayList3 = new ArrayList();
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1: {
                            ProfileStore.readList(parcel, header, arrayList2, TypedParcelCreator.class.getClassLoader());
                            break;
                        }
                        case 3: {
                            ProfileStore.readList(parcel, header, arrayList3, TypedParcelCreator.class.getClassLoader());
                            break;
                        }
                        case 2: {
                            status = (Status) ProfileStore.readParcelable(parcel, header, Status.CREATOR);
                            break;
                        }
                        case 5: {
                            n = ProfileStore.readInt(header, parcel);
                            break;
                        }
                        case 6: {
                            arrayList = ProfileStore.readTypedList(parcel, header, FitnessSession.CREATOR);
                            break;
                        }
                        default: {
                            ProfileStore.skipUnknownField(header, parcel);
                            break;
                        }
                    }
                }
                ProfileStore.finishHeader(end, parcel);
                return new DataHolder(arrayList2, status, arrayList3, n, arrayList);
            }
            case 1: {
                int end = ProfileStore.readHeader(parcel);
                String string = null;
                int n = 0;
                ChallengeInfo challengeInfo = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c != '\u0001') {
                        if (c != '\u0002') {
                            if (c != '\u0003') {
                                ProfileStore.skipUnknownField(header, parcel);
                                continue;
                            }
                            challengeInfo = (ChallengeInfo) ProfileStore.readParcelable(parcel, header, ChallengeInfo.CREATOR);
                            continue;
                        }
                        string = ProfileStore.readString(header, parcel);
                        continue;
                    }
                    n = ProfileStore.readInt(header, parcel);
                }
                ProfileStore.finishHeader(end, parcel);
                return new ChallengeData(challengeInfo, string, n);
            }
            case 7: {
                int end = ProfileStore.readHeader(parcel);
                byte[] byArray = null;
                String string = null;
                ArrayList<Transport> arrayList = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c == '\u0002') {
                        string = ProfileStore.readString(header, parcel);
                        continue;
                    }
                    if (c != '\u0003') {
                        if (c != '\u0004') {
                            ProfileStore.skipUnknownField(header, parcel);
                            continue;
                        }
                        arrayList = ProfileStore.readTypedList(parcel, header, Transport.CREATOR);
                        continue;
                    }
                    byArray = ProfileStore.readByteArray(header, parcel);
                }
                ProfileStore.finishHeader(end, parcel);
                return new ByteArrayInfo(string, byArray, arrayList);
            }
            case 13: {
                int end = ProfileStore.readHeader(parcel);
                Uri uri = null;
                CredentialInfo credentialInfo = null;
                byte[] byArray = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c != '\u0002') {
                        if (c != '\u0003') {
                            if (c != '\u0004') {
                                ProfileStore.skipUnknownField(header, parcel);
                                continue;
                            }
                            byArray = ProfileStore.readByteArray(header, parcel);
                            continue;
                        }
                        uri = (Uri) ProfileStore.readParcelable(parcel, header, Uri.CREATOR);
                        continue;
                    }
                    credentialInfo = (CredentialInfo) ProfileStore.readParcelable(parcel, header, CredentialInfo.CREATOR);
                }
                ProfileStore.finishHeader(end, parcel);
                return new UriHolder(credentialInfo, uri, byArray);
            }
            case 5: {
                int end = ProfileStore.readHeader(parcel);
                long l = 0L;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header == '\u0001') {
                        l = ProfileStore.readLong(header, parcel);
                        continue;
                    }
                    ProfileStore.skipUnknownField(header, parcel);
                }
                ProfileStore.finishHeader(end, parcel);
                return new TimeInfo(l);
            }
            case 4: {
                int end = ProfileStore.readHeader(parcel);
                Uri uri = null;
                Uri uri2 = null;
                ArrayList<ImageInfo> arrayList = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c != '\u0001') {
                        if (c != '\u0002') {
                            if (c != '\u0003') {
                                ProfileStore.skipUnknownField(header, parcel);
                                continue;
                            }
                            arrayList = ProfileStore.readTypedList(parcel, header, ImageInfo.CREATOR);
                            continue;
                        }
                        uri = (Uri) ProfileStore.readParcelable(parcel, header, Uri.CREATOR);
                        continue;
                    }
                    uri2 = (Uri) ProfileStore.readParcelable(parcel, header, Uri.CREATOR);
                }
                ProfileStore.finishHeader(end, parcel);
                return new UriBundle(uri2, uri, arrayList);
            }
            case 20: {
                int end = ProfileStore.readHeader(parcel);
                String string = null;
                String string2 = null;
                String string3 = null;
                ArrayList<FitnessDataType> arrayList = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c != '\u0001') {
                        if (c != '\u0002') {
                            if (c != '\u0003') {
                                if (c != '\u0004') {
                                    ProfileStore.skipUnknownField(header, parcel);
                                    continue;
                                }
                                string3 = ProfileStore.readString(header, parcel);
                                continue;
                            }
                            string2 = ProfileStore.readString(header, parcel);
                            continue;
                        }
                        arrayList = ProfileStore.readTypedList(parcel, header, FitnessDataType.CREATOR);
                        continue;
                    }
                    string = ProfileStore.readString(header, parcel);
                }
                ProfileStore.finishHeader(end, parcel);
                return new DataType(string, arrayList, string2, string3);
            }
            case 21: {
                int end = ProfileStore.readHeader(parcel);
                int n = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header == '\u0001') {
                        n = ProfileStore.readInt(header, parcel);
                        continue;
                    }
                    ProfileStore.skipUnknownField(header, parcel);
                }
                ProfileStore.finishHeader(end, parcel);
                return new FitnessBucket(n);
            }
            case 26: {
                int end = ProfileStore.readHeader(parcel);
                IBinder iBinder = null;
                String string = null;
                BleDevice bleDevice = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c != '\u0001') {
                        if (c != '\u0002') {
                            if (c != '\u0003') {
                                ProfileStore.skipUnknownField(header, parcel);
                                continue;
                            }
                            iBinder = ProfileStore.readBinder(header, parcel);
                            continue;
                        }
                        bleDevice = (BleDevice) ProfileStore.readParcelable(parcel, header, BleDevice.CREATOR);
                        continue;
                    }
                    string = ProfileStore.readString(header, parcel);
                }
                ProfileStore.finishHeader(end, parcel);
                return new DeviceRequest(string, bleDevice, iBinder);
            }
            case 11: {
                int end = ProfileStore.readHeader(parcel);
                AttestationInfo attestationInfo = null;
                ExtensionInfo extensionInfo = null;
                ResponseInfo responseInfo = null;
                SignatureInfo signatureInfo = null;
                SessionInfo sessionInfo = null;
                ChannelInfo channelInfo = null;
                RequestInfo requestInfo = null;
                OptionsInfo optionsInfo = null;
                ClientInfo clientInfo = null;
                ListHolder listHolder = null;
                TimeInfo timeInfo = null;
                AuthenticatorInfo authenticatorInfo = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2: {
                            optionsInfo = (OptionsInfo) ProfileStore.readParcelable(parcel, header, OptionsInfo.CREATOR);
                            break;
                        }
                        case 3: {
                            listHolder = (ListHolder) ProfileStore.readParcelable(parcel, header, ListHolder.CREATOR);
                            break;
                        }
                        case 4: {
                            attestationInfo = (AttestationInfo) ProfileStore.readParcelable(parcel, header, AttestationInfo.CREATOR);
                            break;
                        }
                        case 5: {
                            requestInfo = (RequestInfo) ProfileStore.readParcelable(parcel, header, RequestInfo.CREATOR);
                            break;
                        }
                        case 6: {
                            timeInfo = (TimeInfo) ProfileStore.readParcelable(parcel, header, TimeInfo.CREATOR);
                            break;
                        }
                        case 7: {
                            channelInfo = (ChannelInfo) ProfileStore.readParcelable(parcel, header, ChannelInfo.CREATOR);
                            break;
                        }
                        case 8: {
                            sessionInfo = (SessionInfo) ProfileStore.readParcelable(parcel, header, SessionInfo.CREATOR);
                            break;
                        }
                        case 9: {
                            clientInfo = (ClientInfo) ProfileStore.readParcelable(parcel, header, ClientInfo.CREATOR);
                            break;
                        }
                        case 10: {
                            signatureInfo = (SignatureInfo) ProfileStore.readParcelable(parcel, header, SignatureInfo.CREATOR);
                            break;
                        }
                        case 11: {
                            extensionInfo = (ExtensionInfo) ProfileStore.readParcelable(parcel, header, ExtensionInfo.CREATOR);
                            break;
                        }
                        case 12: {
                            authenticatorInfo = (AuthenticatorInfo) ProfileStore.readParcelable(parcel, header, AuthenticatorInfo.CREATOR);
                            break;
                        }
                        case 13: {
                            responseInfo = (ResponseInfo) ProfileStore.readParcelable(parcel, header, ResponseInfo.CREATOR);
                            break;
                        }
                        default: {
                            ProfileStore.skipUnknownField(header, parcel);
                            break;
                        }
                    }
                }
                ProfileStore.finishHeader(end, parcel);
                return new AuthRequestData(optionsInfo, listHolder, attestationInfo, requestInfo, timeInfo, channelInfo, sessionInfo, clientInfo, signatureInfo, extensionInfo, authenticatorInfo, responseInfo);
            }
            case 27: {
                int end = ProfileStore.readHeader(parcel);
                ArrayList<DataType> arrayList = null;
                ArrayList<FitnessSession> arrayList2 = null;
                ArrayList<DataType> arrayList3 = null;
                ArrayList<FitnessSession> arrayList4 = null;
                FitnessSession fitnessSession = null;
                IBinder iBinder = null;
                ArrayList arrayList5 = null;
                ArrayList arrayList6 = null;
                boolean bl = false;
                boolean bl2 = false;
                long l = 0L;
                long l2 = 0L;
                long l3 = 0L;
                int n = 0;
                int n2 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1: {
                            arrayList3 = ProfileStore.readTypedList(parcel, header, DataType.CREATOR);
                            break;
                        }
                        case 2: {
                            arrayList4 = ProfileStore.readTypedList(parcel, header, FitnessSession.CREATOR);
                            break;
                        }
                        case 3: {
                            l = ProfileStore.readLong(header, parcel);
                            break;
                        }
                        case 4: {
                            l2 = ProfileStore.readLong(header, parcel);
                            break;
                        }
                        case 5: {
                            arrayList = ProfileStore.readTypedList(parcel, header, DataType.CREATOR);
                            break;
                        }
                        case 6: {
                            arrayList2 = ProfileStore.readTypedList(parcel, header, FitnessSession.CREATOR);
                            break;
                        }
                        case 7: {
                            n2 = ProfileStore.readInt(header, parcel);
                            break;
                        }
                        case 8: {
                            l3 = ProfileStore.readLong(header, parcel);
                            break;
                        }
                        case 9: {
                            fitnessSession = (FitnessSession) ProfileStore.readParcelable(parcel, header, FitnessSession.CREATOR);
                            break;
                        }
                        case 10: {
                            n = ProfileStore.readInt(header, parcel);
                            break;
                        }
                        case 12: {
                            bl = ProfileStore.readBoolean(header, parcel);
                            break;
                        }
                        case 13: {
                            bl2 = ProfileStore.readBoolean(header, parcel);
                            break;
                        }
                        case 14: {
                            iBinder = ProfileStore.readBinder(header, parcel);
                            break;
                        }
                        case 18: {
                            arrayList5 = ProfileStore.readArrayList(header, parcel);
                            break;
                        }
                        case 19: {
                            arrayList6 = ProfileStore.readArrayList(header, parcel);
                            break;
                        }
                        default: {
                            ProfileStore.skipUnknownField(header, parcel);
                            break;
                        }
                    }
                }
                ProfileStore.finishHeader(end, parcel);
                return new SubscriptionRequest(arrayList3, arrayList4, l, l2, arrayList, arrayList2, n2, l3, fitnessSession, n, bl, bl2, iBinder, arrayList5, arrayList6);
            }
            case 22: {
                CursorInterface cursorInterface = null;
                CursorData cursorData = new CursorData();
                IBinder iBinder = parcel.readStrongBinder();
                // Reading the field makes sure CursorConstants is initialised.
                int marker = CursorConstants.marker;
                if (iBinder != null) {
                    cursorInterface = (CursorInterface) iBinder.queryLocalInterface("android.content.IBulkCursor");
                    if (cursorInterface == null) {
                        cursorInterface = new CursorProxy(iBinder);
                    }
                }
                cursorData.cursor = cursorInterface;
                cursorData.columnNames = parcel.createStringArray();
                boolean bl = false;
                cursorData.wantsAllOnMoveCalls = parcel.readInt() != 0;
                cursorData.count = parcel.readInt();
                if (parcel.readInt() != 0) {
                    bl = true;
                }
                if (bl) {
                    cursorData.window = CursorWindow.CREATOR.createFromParcel(parcel);
                }
                return cursorData;
            }
            case 24: {
                int end = ProfileStore.readHeader(parcel);
                FitnessSource fitnessSource = null;
                IBinder iBinder = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c != '\u0001') {
                        if (c != '\u0002') {
                            ProfileStore.skipUnknownField(header, parcel);
                            continue;
                        }
                        iBinder = ProfileStore.readBinder(header, parcel);
                        continue;
                    }
                    fitnessSource = (FitnessSource) ProfileStore.readParcelable(parcel, header, FitnessSource.CREATOR);
                }
                ProfileStore.finishHeader(end, parcel);
                return new DeviceHolder(fitnessSource, iBinder);
            }
            case 17: {
                int end = ProfileStore.readHeader(parcel);
                long l = 0L;
                long l4 = 0L;
                long l6 = 0L;
                int n = 0;
                int n3 = 0;
                FitnessPoint[] fitnessPointArray = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1: {
                            l4 = ProfileStore.readLong(header, parcel);
                            break;
                        }
                        case 2: {
                            l = ProfileStore.readLong(header, parcel);
                            break;
                        }
                        case 3: {
                            fitnessPointArray = (FitnessPoint[]) ProfileStore.readTypedArray(parcel, header, FitnessPoint.CREATOR);
                            break;
                        }
                        case 4: {
                            n = ProfileStore.readInt(header, parcel);
                            break;
                        }
                        case 5: {
                            n3 = ProfileStore.readInt(header, parcel);
                            break;
                        }
                        case 6: {
                            l6 = ProfileStore.readLong(header, parcel);
                            break;
                        }
                        default: {
                            ProfileStore.skipUnknownField(header, parcel);
                            break;
                        }
                    }
                }
                ProfileStore.finishHeader(end, parcel);
                return new RawDataPoint(l4, l, fitnessPointArray, n, n3, l6);
            }
            case 14: {
                int end = ProfileStore.readHeader(parcel);
                ArrayList<ItemList> arrayList = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != '\u0001') {
                        ProfileStore.skipUnknownField(header, parcel);
                        continue;
                    }
                    arrayList = ProfileStore.readTypedList(parcel, header, ItemList.CREATOR);
                }
                ProfileStore.finishHeader(end, parcel);
                return new ListHolder(arrayList);
            }
            case 19: {
                int end = ProfileStore.readHeader(parcel);
                String string = null;
                String string2 = null;
                ArrayList<String> arrayList = null;
                ArrayList<DataType> arrayList2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c != '\u0001') {
                        if (c != '\u0002') {
                            if (c != '\u0003') {
                                if (c != '\u0004') {
                                    ProfileStore.skipUnknownField(header, parcel);
                                    continue;
                                }
                                arrayList2 = ProfileStore.readTypedList(parcel, header, DataType.CREATOR);
                                continue;
                            }
                            arrayList = ProfileStore.readStringList(header, parcel);
                            continue;
                        }
                        string2 = ProfileStore.readString(header, parcel);
                        continue;
                    }
                    string = ProfileStore.readString(header, parcel);
                }
                ProfileStore.finishHeader(end, parcel);
                return new BleDevice(string, string2, arrayList, arrayList2);
            }
            case 8: {
                String string = parcel.readString();
                try {
                    PropertyInfo propertyInfo = PropertyInfo.fromString(string);
                    return propertyInfo;
                } catch (PublicKeyCredentialType.UnsupportedPublicKeyCredTypeException unsupportedPublicKeyCredTypeException) {
                    throw new RuntimeException(unsupportedPublicKeyCredTypeException);
                }
            }
            case 10: {
                String string = parcel.readString();
                try {
                    TokenBindingInfo tokenBindingInfo = TokenBindingInfo.fromString(string);
                    return tokenBindingInfo;
                } catch (zzbc unsupportedTokenBindingStatusException) {
                    throw new RuntimeException(unsupportedTokenBindingStatusException);
                }
            }
            case 9: {
                String string = parcel.readString();
                try {
                    TokenBindingStatus tokenBindingStatus = TokenBindingStatus.fromString(string);
                    return tokenBindingStatus;
                } catch (TokenBinding.UnsupportedTokenBindingStatusException unsupportedTokenBindingStatusException) {
                    throw new RuntimeException(unsupportedTokenBindingStatusException);
                }
            }
            case 28: {
                int end = ProfileStore.readHeader(parcel);
                FitnessSession fitnessSession = null;
                DataType dataType = null;
                IBinder iBinder = null;
                PendingIntent pendingIntent = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c != '\u0001') {
                        if (c != '\u0002') {
                            if (c != '\u0003') {
                                if (c != '\u0004') {
                                    ProfileStore.skipUnknownField(header, parcel);
                                    continue;
                                }
                                iBinder = ProfileStore.readBinder(header, parcel);
                                continue;
                            }
                            pendingIntent = (PendingIntent) ProfileStore.readParcelable(parcel, header, PendingIntent.CREATOR);
                            continue;
                        }
                        dataType = (DataType) ProfileStore.readParcelable(parcel, header, DataType.CREATOR);
                        continue;
                    }
                    fitnessSession = (FitnessSession) ProfileStore.readParcelable(parcel, header, FitnessSession.CREATOR);
                }
                ProfileStore.finishHeader(end, parcel);
                return new SubscriptionResult(fitnessSession, dataType, pendingIntent, iBinder);
            }
            case 25: {
                int end = ProfileStore.readHeader(parcel);
                IBinder iBinder = null;
                IBinder iBinder2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c != '\u0001') {
                        if (c != '\u0002') {
                            ProfileStore.skipUnknownField(header, parcel);
                            continue;
                        }
                        iBinder2 = ProfileStore.readBinder(header, parcel);
                        continue;
                    }
                    iBinder = ProfileStore.readBinder(header, parcel);
                }
                ProfileStore.finishHeader(end, parcel);
                return new ConnectionResult(iBinder, iBinder2);
            }
            case 23: {
                int end = ProfileStore.readHeader(parcel);
                PendingIntent pendingIntent = null;
                IBinder iBinder = null;
                IBinder iBinder2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c != '\u0001') {
                        if (c != '\u0002') {
                            if (c != '\u0003') {
                                ProfileStore.skipUnknownField(header, parcel);
                                continue;
                            }
                            iBinder2 = ProfileStore.readBinder(header, parcel);
                            continue;
                        }
                        pendingIntent = (PendingIntent) ProfileStore.readParcelable(parcel, header, PendingIntent.CREATOR);
                        continue;
                    }
                    iBinder = ProfileStore.readBinder(header, parcel);
                }
                ProfileStore.finishHeader(end, parcel);
                return new ConnectionRequest(iBinder, pendingIntent, iBinder2);
            }
            case 2: {
                return new ParcelBundle(parcel);
            }
            case 6: {
                char c;
                int header;
                int end = ProfileStore.readHeader(parcel);
                int n = 0;
                Object object = null;
                byte[] byArray = null;
                byte[] byArray2 = null;
                while (parcel.dataPosition() < end) {
                    header = parcel.readInt();
                    c = (char) header;
                    if (c == '\u0001') {
                        object = ProfileStore.readByteArray(header, parcel);
                        continue;
                    }
                    if (c != '\u0002') {
                        if (c != '\u0003') {
                            if (c != '\u0004') {
                                ProfileStore.skipUnknownField(header, parcel);
                                continue;
                            }
                            n = ProfileStore.readInt(header, parcel);
                            continue;
                        }
                        byArray = ProfileStore.readByteArray(header, parcel);
                        continue;
                    }
                    byArray2 = ProfileStore.readByteArray(header, parcel);
                }
                ProfileStore.finishHeader(end, parcel);
                zzgx firstValue = object == null ? null : zzgx.zzl((byte[])object, 0, ((byte[])object).length);
                zzgx secondValue = byArray2 == null ? null : zzgx.zzl(byArray2, 0, byArray2.length);
                if (byArray != null) {
                    thirdValue = zzgx.zzl(byArray, 0, byArray.length);
                }
                return new ResponseInfo(firstValue, secondValue, thirdValue, n);
            }
            case 16: {
                char c;
                int header;
                int end = ProfileStore.readHeader(parcel);
                String string = null;
                String string2 = null;
                int n = 0;
                byte[] byArray = null;
                while (parcel.dataPosition() < end) {
                    header = parcel.readInt();
                    c = (char) header;
                    if (c != '\u0001') {
                        if (c != '\u0002') {
                            if (c != '\u0003') {
                                if (c != '\u0004') {
                                    ProfileStore.skipUnknownField(header, parcel);
                                    continue;
                                }
                                string = ProfileStore.readString(header, parcel);
                                continue;
                            }
                            byArray = ProfileStore.readByteArray(header, parcel);
                            continue;
                        }
                        string2 = ProfileStore.readString(header, parcel);
                        continue;
                    }
                    n = ProfileStore.readInt(header, parcel);
                }
                ProfileStore.finishHeader(end, parcel);
                return new ChannelMessage(string2, string, n, byArray);
            }
            case 18: {
                int end = ProfileStore.readHeader(parcel);
                DataSet dataSet = null;
                FitnessSource fitnessSource = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c != '\u0001') {
                        if (c != '\u0002') {
                            ProfileStore.skipUnknownField(header, parcel);
                            continue;
                        }
                        dataSet = (DataSet) ProfileStore.readParcelable(parcel, header, DataSet.CREATOR);
                        continue;
                    }
                    fitnessSource = (FitnessSource) ProfileStore.readParcelable(parcel, header, FitnessSource.CREATOR);
                }
                ProfileStore.finishHeader(end, parcel);
                return new DataSetHolder(fitnessSource, dataSet);
            }
            case 12: {
                int end = ProfileStore.readHeader(parcel);
                byte[] byArray = null;
                byte[] byArray2 = null;
                byte[] byArray3 = null;
                byte[] byArray4 = null;
                byte[] byArray5 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char c = (char) header;
                    if (c != '\u0002') {
                        if (c != '\u0003') {
                            if (c != '\u0004') {
                                if (c != '\u0005') {
                                    if (c != '\u0006') {
                                        ProfileStore.skipUnknownField(header, parcel);
                                        continue;
                                    }
                                    byArray5 = ProfileStore.readByteArray(header, parcel);
                                    continue;
                                }
                                byArray4 = ProfileStore.readByteArray(header, parcel);
                                continue;
                            }
                            byArray3 = ProfileStore.readByteArray(header, parcel);
                            continue;
                        }
                        byArray2 = ProfileStore.readByteArray(header, parcel);
                        continue;
                    }
                    byArray = ProfileStore.readByteArray(header, parcel);
                }
                ProfileStore.finishHeader(end, parcel);
                return new AuthResponseData(byArray, byArray2, byArray3, byArray4, byArray5);
            }
            case 15: {
                int value = parcel.readInt();
                try {
                    return ChannelIdLookup.fromInt(value);
                } catch (ChannelIdValue.UnsupportedChannelIdValueTypeException unsupportedChannelIdValueTypeException) {
                    throw new RuntimeException(unsupportedChannelIdValueTypeException);
                }
            }
            case 3: {
                return new ParcelableHolder(parcel);
            }
        }
        return new AggregateRequestParcel(parcel);
    }

    @Override
    public final Object[] newArray(int n) {
        switch (this.type) {
            case 0: {
                return new DataHolder[n];
            }
            case 1: {
                return new ChallengeData[n];
            }
            case 2: {
                return new ParcelBundle[n];
            }
            case 3: {
                return new ParcelableHolder[n];
            }
            case 4: {
                return new UriBundle[n];
            }
            case 5: {
                return new TimeInfo[n];
            }
            case 6: {
                return new ResponseInfo[n];
            }
            case 7: {
                return new ByteArrayInfo[n];
            }
            case 8: {
                return new PropertyInfo[n];
            }
            case 9: {
                return new TokenBindingStatus[n];
            }
            case 10: {
                return new TokenBindingInfo[n];
            }
            case 11: {
                return new AuthRequestData[n];
            }
            case 12: {
                return new AuthResponseData[n];
            }
            case 13: {
                return new UriHolder[n];
            }
            case 14: {
                return new ListHolder[n];
            }
            case 15: {
                return new ChannelIdArray[n];
            }
            case 16: {
                return new ChannelMessage[n];
            }
            case 17: {
                return new RawDataPoint[n];
            }
            case 18: {
                return new DataSetHolder[n];
            }
            case 19: {
                return new BleDevice[n];
            }
            case 20: {
                return new DataType[n];
            }
            case 21: {
                return new FitnessBucket[n];
            }
            case 22: {
                return new CursorData[n];
            }
            case 23: {
                return new ConnectionRequest[n];
            }
            case 24: {
                return new DeviceHolder[n];
            }
            case 25: {
                return new ConnectionResult[n];
            }
            case 26: {
                return new DeviceRequest[n];
            }
            case 27: {
                return new SubscriptionRequest[n];
            }
            case 28: {
                return new SubscriptionResult[n];
            }
        }
        return new AggregateRequestParcel[n];
    }
}
