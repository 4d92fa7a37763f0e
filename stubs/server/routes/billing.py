"""Billing stand-ins: https://billing.example/fe/api/billingiap/createOrder and verifyPurchase (also
answered on the wallet hosts https://vi-<gameID>.gamewallet.example), and the pre-registration
reward delivery https://api-event.gameservice.example/v1.0/<game>/pre-registration-reward/deliveryPackage/.

Order and verify requests are signed with sig = hex HMAC-SHA256(GTSDK.json secrectKey, the other
parameters' values sorted by name and joined); the clientKey must be GTSDK.json's. The receipt
is the store stand-in's purchase JSON (productIds, purchaseState 1 = Purchase.PurchaseState.PURCHASED,
purchaseToken) and receiptSign its hex HMAC-SHA256 keyed with GTSDK_SIGNING_KEY. verifyPurchase
answers returnCode 1 (verified), a positive code for a final failure (2 bad signature or client,
3 unknown order, 4 receipt not genuine or not for this order and product, 5 receipt already used by
another order) and 0 (retry later) while the purchase is not completed. The reward delivery is
signed with sig = hex SHA-256(rewardSecrectKey + the values sorted by name) and answers 1 once per
user, role and package, then -21 (already delivered). Orders are in state["orders"].

Settings: "verify_retry": n makes the next n verifyPurchase answers returnCode 0 (retry later).
"""
import json

import stub

API = "/fe/api/billingiap/"


def order_sig_ok(req):
    cfg = stub.game_config()
    values = "".join(v for k, v in sorted(req.params.items()) if k != "sig")
    client_ok = req.get("clientKey") and req.get("clientKey") == cfg.get("clientKey", req.get("clientKey"))
    return client_ok and stub.sig_ok(req.get("sig"), stub.hmac_hex(cfg.get("secrectKey", ""), values))


PURCHASED = 1


def receipt_products(receipt):
    products = receipt.get("productIds")
    return products if isinstance(products, list) else [receipt.get("productId")]


def answer(code, message, data=None):
    out = {"returnCode": code, "returnMessage": message}
    if data is not None:
        out["data"] = data
    return out


@stub.route("billing.example", API + "createOrder", method="POST")
def create_order(req):
    if not order_sig_ok(req):
        return answer(2, "Invalid signature or client key")
    missing = [n for n in ("userID", "productID", "amount", "currency") if not req.get(n)]
    if missing:
        return answer(-2, "Missing " + ", ".join(missing))
    number = int(stub.new_id(12))
    with stub.lock:
        stub.table("orders")[number] = dict(req.params, orderNumber=number, status="created")
    return answer(1, "Order created", {"orderNumber": number})


@stub.route("billing.example", API + "verifyPurchase", method="POST")
@stub.route("*.gamewallet.example", "/{rest*}", method="POST")
def verify_purchase(req):
    if not order_sig_ok(req):
        return answer(2, "Invalid signature or client key")
    try:
        order = stub.table("orders").get(int(req.get("orderNumber")))
        receipt = json.loads(req.get("receipt"))
    except ValueError:
        order, receipt = None, None
    if order is None:
        return answer(3, "Unknown order")
    if not isinstance(receipt, dict) or \
            not stub.sig_ok(req.get("receiptSign"), stub.hmac_hex(stub.signing_key(), req.get("receipt"))) or \
            order["productID"] not in receipt_products(receipt) or req.get("productID") != order["productID"] or \
            str(receipt.get("obfuscatedAccountId")) != str(order["orderNumber"]):
        return answer(4, "The receipt does not match the order")
    with stub.lock:
        retry = stub.settings.get("verify_retry", 0)
        if retry > 0:
            stub.settings["verify_retry"] = retry - 1
    if retry > 0 or receipt.get("purchaseState") != PURCHASED:
        return answer(0, "The purchase is not completed yet")
    purchase_token = receipt.get("purchaseToken") or receipt.get("orderId") or req.get("receiptSign")
    used = stub.table("used_receipts")
    with stub.lock:
        if used.get(purchase_token, order["orderNumber"]) != order["orderNumber"]:
            return answer(5, "This receipt was already used")
        used[purchase_token] = order["orderNumber"]
        order["status"] = "verified"
    return answer(1, "Purchase verified", {"orderNumber": order["orderNumber"], "productID": order["productID"]})


def reward_answer(code, en, vi):
    return {"returnCode": code, "returnMessage": en, "returnMessageInLang": {"en": en, "vi": vi}}


@stub.route("api-event.gameservice.example", "/v1.0/{game}/pre-registration-reward/deliveryPackage/", method="POST")
def deliver_reward(req):
    signed = ("packageID", "userID", "serverID", "roleID", "appID", "transID", "ts")
    raw = "".join(req.get(k) for k in sorted(signed))
    if not stub.sig_ok(req.get("sig"), stub.sha256_hex(stub.game_config().get("rewardSecrectKey", "") + raw)):
        return reward_answer(-1, "Invalid signature", "Chữ ký không hợp lệ")
    if req.get("appID") != req.match["game"]:
        return reward_answer(-2, "Unknown event for this game", "Sự kiện không hợp lệ")
    try:
        embed = json.loads(req.get("embedData"))
        receipt = json.loads(embed["receipt"]) if stub.sig_ok(embed["receiptsign"], stub.hmac_hex(
            stub.signing_key(), embed["receipt"])) else None
    except (ValueError, KeyError, TypeError):
        receipt = None
    if not isinstance(receipt, dict) or req.get("packageID") not in receipt_products(receipt):
        return reward_answer(-3, "Invalid receipt", "Biên nhận không hợp lệ")
    key = (req.get("appID"), req.get("userID"), req.get("roleID"), req.get("packageID"))
    with stub.lock:
        delivered = stub.table("rewards")
        if key in delivered:
            return reward_answer(-21, "This reward was already delivered", "Phần thưởng đã được nhận")
        delivered[key] = dict(req.params)
    return reward_answer(1, "Reward delivered to %s" % req.get("roleID"), "Đã trao thưởng cho %s" % req.get("roleID"))
